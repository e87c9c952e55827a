// Stand-in for DanmakuFlameMaster (obfuscated build): master.flame.danmaku.danmaku.model GlobalFlagValues (flags shared by all danmaku; its obfuscated
// name is never written by the app).
package master.flame.danmaku.danmaku.model;

public class GlobalFlagValues {
}
