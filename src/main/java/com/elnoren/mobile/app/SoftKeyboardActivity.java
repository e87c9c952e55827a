package com.elnoren.mobile.app;

/**
 * Base of the screens with a text input (reply editors, swipe-back screens): a FragmentActivity
 * that can hide the soft keyboard with hideSoftInput(), as BaseActivity2 does.
 */
public class SoftKeyboardActivity extends BaseActivity2 {
}
