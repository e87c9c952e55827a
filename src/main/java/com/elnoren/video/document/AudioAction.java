/*
 * Holds the two intent action strings for the audio play and pause commands.
 */
package com.elnoren.video.document;

public abstract class AudioAction {
    public static String PLAY_ACTION = "com.superlib.audioservice.play";
    public static String PAUSE_ACTION = "com.superlib.audioservice.pause";

}
