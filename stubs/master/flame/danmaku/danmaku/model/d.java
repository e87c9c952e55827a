// Stand-in for DanmakuFlameMaster (obfuscated build): master.flame.danmaku.danmaku.model.d = BaseDanmaku (one danmaku: d(long) = setTime,
// m = text, v = textSize, q = textColor, a(timer) = setTimer, R = flags).
package master.flame.danmaku.danmaku.model;

public class d {
    public CharSequence m;
    public float v;
    public int q;
    public GlobalFlagValues R;

    public d(int type) {
    }

    /** Nothing here reads a danmaku's time or timer (no view draws them), so neither is kept. */
    public void d(long time) {
    }

    public void a(DanmakuTimer timer) {
    }
}
