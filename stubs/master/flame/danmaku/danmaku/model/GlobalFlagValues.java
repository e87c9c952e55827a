// Stand-in for DanmakuFlameMaster's GlobalFlagValues (flags shared by all danmaku).
package master.flame.danmaku.danmaku.model;

public class GlobalFlagValues {
}
