// Stand-in for DanmakuFlameMaster (obfuscated build): master.flame.danmaku.danmaku.model DanmakuTimer (the play clock of the danmaku; its obfuscated
// name is never written by the app).
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
