// Stand-in for DanmakuFlameMaster (obfuscated build): master.flame.danmaku.danmaku.model.m = IDanmakus (a list of danmaku).
package master.flame.danmaku.danmaku.model;

public interface m {
}
