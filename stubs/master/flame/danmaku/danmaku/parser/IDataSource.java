// Stand-in for DanmakuFlameMaster's IDataSource (where a parser reads its danmaku data from).
package master.flame.danmaku.danmaku.parser;

public interface IDataSource {
}
