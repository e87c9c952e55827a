// Stand-in for DanmakuFlameMaster (obfuscated build): master.flame.danmaku.danmaku.a.a.b = parser.android.JSONSource (danmaku data held as a JSON array; c() = data()).
package master.flame.danmaku.danmaku.a.a;

import org.json.JSONArray;

public class b implements master.flame.danmaku.danmaku.a.b {
    /** Nothing here makes a source of this kind, so this stays unset. */
    private JSONArray data;

    public JSONArray c() {
        return data;
    }
}
