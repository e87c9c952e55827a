package com.elnoren.mobile.user;

import java.io.Serializable;

/**
 * The "controlinfo" part of the login reply: the role chosen by the user and the role the account
 * was set up with.
 */
public class ControlInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int selected;
    private int initializedRole;

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public void setInitializedRole(int initializedRole) {
        this.initializedRole = initializedRole;
    }
}
