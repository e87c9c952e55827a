package com.elnoren.mobile.main.branch;

/**
 * Build variant switches. mode 0 is the full app; in mode 1 fetched push messages are neither
 * shown nor stored.
 */
public class BranchConfig {

    public static int mode = 0;
}
