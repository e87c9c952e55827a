// Stand-in for DanmakuFlameMaster's BaseDanmaku (one danmaku).
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public CharSequence text;
    public float textSize;
    public int textColor;
    public GlobalFlagValues flags;

    public BaseDanmaku(int type) {
    }

    /** Nothing here reads a danmaku's time or timer (no view draws them), so neither is kept. */
    public void setTime(long time) {
    }

    public void setTimer(DanmakuTimer timer) {
    }
}
