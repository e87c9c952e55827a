// Stand-in for DanmakuFlameMaster (obfuscated build): master.flame.danmaku.danmaku.model.android DanmakuContext (t = mDanmakuFactory,
// r = mGlobalFlagValues; its obfuscated name is never written by the app).
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.GlobalFlagValues;

public class DanmakuContext {
    public final DanmakuFactory t = new DanmakuFactory();
    public final GlobalFlagValues r = new GlobalFlagValues();
}
