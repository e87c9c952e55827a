// Stand-in for DanmakuFlameMaster (obfuscated build): master.flame.danmaku.danmaku.a.a = parser.BaseDanmakuParser (named a_2 here because package
// master.flame.danmaku.danmaku.a.a exists too). Subclasses build the danmaku list in a() = parse(), reading the
// data source b (mDataSource), the timer c (mTimer) and the context i (mContext).
package master.flame.danmaku.danmaku.a;

import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.m;

public abstract class a_2 {
    protected b b;
    protected DanmakuTimer c;
    protected DanmakuContext i;

    protected abstract m a();
}
