package com.zaldavia.jni.interfaces;

import org.webrtc.StatsReport;

/** Receives the call's statistics reports while statistics are switched on. */
public interface RKCallStatisticalCallBack {
    void onStatisticalDataReciver(StatsReport[] reports);
}
