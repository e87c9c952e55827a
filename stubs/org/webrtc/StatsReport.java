// Stand-in for the WebRTC Android library: org.webrtc.StatsReport (one statistics record of a connection).
package org.webrtc;

/** No statistics are gathered here (there is no media), so no report is ever made. */
public class StatsReport {
}
