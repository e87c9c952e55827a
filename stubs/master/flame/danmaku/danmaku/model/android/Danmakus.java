// Stand-in for DanmakuFlameMaster's Danmakus (the list of danmaku).
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {
    private final List<BaseDanmaku> items = new ArrayList<BaseDanmaku>();

    /**
     * Keeps insertion order and duplicates; always true.
     */
    public boolean addItem(BaseDanmaku item) {
        return items.add(item);
    }
}
