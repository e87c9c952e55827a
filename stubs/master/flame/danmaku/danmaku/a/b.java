// Stand-in for DanmakuFlameMaster (obfuscated build): master.flame.danmaku.danmaku.a.b = parser.IDataSource (where a parser reads its danmaku data from).
package master.flame.danmaku.danmaku.a;

public interface b {
}
