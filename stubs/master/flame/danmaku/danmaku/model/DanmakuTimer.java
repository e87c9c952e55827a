// Stand-in for DanmakuFlameMaster's DanmakuTimer (the play clock of the danmaku).
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
