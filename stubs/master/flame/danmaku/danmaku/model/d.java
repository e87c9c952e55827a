// Stand-in for DanmakuFlameMaster (obfuscated build): master.flame.danmaku.danmaku.model.d = BaseDanmaku (one danmaku: d(long) = setTime,
// m = text, v = textSize, q = textColor, a(timer) = setTimer, R = flags).
package master.flame.danmaku.danmaku.model;

public class d {
    public final int type;
    public long time;
    public CharSequence m;
    public float v;
    public int q;
    public GlobalFlagValues R;
    private DanmakuTimer timer;

    public d(int type) {
        this.type = type;
    }

    public void d(long time) {
        this.time = time;
    }

    public void a(DanmakuTimer timer) {
        this.timer = timer;
    }
}
