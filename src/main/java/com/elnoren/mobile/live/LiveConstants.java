/*
 * Holds one shared string constant used as a live tag.
 */
package com.elnoren.mobile.live;

public class LiveConstants {

    public static final String LIVE_TAG = "live_tag";
}
