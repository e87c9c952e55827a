// Stand-in for DanmakuFlameMaster's DanmakuContext.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.GlobalFlagValues;

/**
 * Holds none of the library's settings.
 */
public class DanmakuContext {
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
    public final GlobalFlagValues mGlobalFlagValues = new GlobalFlagValues();
}
