// Stand-in for DanmakuFlameMaster (obfuscated build): master.flame.danmaku.danmaku.model.android DanmakuFactory (a(type, context) = createDanmaku;
// its obfuscated name is never written by the app).
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.d;

public class DanmakuFactory {
    public d a(int type, DanmakuContext context) {
        return new d(type);
    }
}
