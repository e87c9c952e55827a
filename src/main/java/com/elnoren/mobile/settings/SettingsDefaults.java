package com.elnoren.mobile.settings;

/**
 * Values the settings have before the user changes them.
 */
public class SettingsDefaults {

    /** Display style of the RSS/my pages for a user who never chose one. */
    public static final int DEFAULT_STYLE = 0;
}
