// Stand-in for DanmakuFlameMaster (obfuscated build): master.flame.danmaku.danmaku.model.android.e = Danmakus (the list of danmaku; a(item) = addItem).
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.danmaku.model.m;

public class e implements m {
    private final List<d> items = new ArrayList<d>();

    public boolean a(d item) {
        return items.add(item);
    }
}
