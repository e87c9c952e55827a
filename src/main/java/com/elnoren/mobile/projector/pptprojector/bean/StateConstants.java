/*
 * Integer codes for three playback states: idle, playing and paused.
 */
package com.elnoren.mobile.projector.pptprojector.bean;

public class StateConstants {
    public static final int STATE_IDLE                  = 0x0;
    public static final int STATE_PLAYING          = 0x1;
    public static final int STATE_PAUSED              = 0x2;
}
