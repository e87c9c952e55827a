// Stand-in for the KSY live streaming SDK: com.ksyun.media.streamer.logstats.StatsLogReport (its log listener).
package com.ksyun.media.streamer.logstats;

public class StatsLogReport {
    public interface OnLogEventListener {
        void onLogEvent(StringBuilder singleLogContent);
    }
}
