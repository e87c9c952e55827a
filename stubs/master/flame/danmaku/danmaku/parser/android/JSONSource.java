// Stand-in for DanmakuFlameMaster's JSONSource (danmaku data held as a JSON array).
package master.flame.danmaku.danmaku.parser.android;

import org.json.JSONArray;

import master.flame.danmaku.danmaku.parser.IDataSource;

public class JSONSource implements IDataSource {
    /** Nothing here makes a source of this kind, so this stays unset. */
    private JSONArray data;

    public JSONArray data() {
        return data;
    }
}
