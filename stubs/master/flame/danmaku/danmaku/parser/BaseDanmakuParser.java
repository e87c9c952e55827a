// Stand-in for DanmakuFlameMaster's BaseDanmakuParser. Subclasses build the danmaku list in parse(), reading the
// data source mDataSource, the timer mTimer and the context mContext.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public abstract class BaseDanmakuParser {
    protected IDataSource mDataSource;
    protected DanmakuTimer mTimer;
    protected DanmakuContext mContext;

    protected abstract IDanmakus parse();
}
