package com.gartetor.widget;

/**
 * The popup menu of texts that the group screens show; it is a {@link PopupListMenu}.
 */
public class MenuPopup extends PopupListMenu {
}
