/*
 * Describes the app's SQLite schema as constants: the database file name and version, plus one
 * nested class per table giving its name, column names and column type clauses. Each table class
 * extends BaseTable, whose three accessors return the table name and the two arrays, so code can
 * handle any table through the base type. The arrays line up by index: entry i of COLUMN_TYPES is
 * the type clause for entry i of COLUMNS.
 */
package com.elnoren.video.database;

import android.provider.BaseColumns;

public class VideoDbContract {
    public static final String DATABASE_NAME = "ssvideo.db";
    public static final int DATABASE_VERSION = 6;

    /**
     * The private constructor means the class only holds constants and nested types and is never
     * instantiated.
     */
    private VideoDbContract() {
    }

    // 数据库表结构描述的基类：表名、字段名、字段类型
    public static abstract class BaseTable implements BaseColumns {
        /**
         * Private, so only the table classes nested in VideoDbContract can extend BaseTable.
         * BaseColumns adds the _ID and _COUNT name constants to each table class.
         */
        private BaseTable() {
        }

        /**
         * PlayListTable, PlayRecordTable and CategoryTable return a literal equal to their
         * TABLE_NAME. The other table classes return the field itself.
         */
        public abstract String getTableName();

        public abstract String[] getColumns();

        /**
         * Must return an array the same length as getColumns and in the same order.
         */
        public abstract String[] getColumnTypes();
    }

    /**
     * Schema of play_list: 22 columns, with video_id as the primary key.
     */
    public static final class PlayListTable extends BaseTable {
        public static final String TABLE_NAME = "play_list";
        public static final String COLUMN_VIDEO_ID = "video_id"; // 视频id
        public static final String COLUMN_VIDEO_NAME = "video_name";// 视频名称
        public static final String COLUMN_SPEAKER = "speaker"; // 主讲人名
        public static final String COLUMN_CATEGORY_ID = "category_id";// 视频所属分类
        public static final String COLUMN_COVER_NAME = "cover_name";// 视频封面
        public static final String COLUMN_VIDEO_FILE_NAME = "video_file_name";// 视频的文件名称
        public static final String COLUMN_CURRENT_PLAY_TIME = "current_play_time";// 当前播放时间
        public static final String COLUMN_VIDEO_TYPE = "video_type";//视频类型
        public static final String COLUMN_REMOTE_COVER_URL = "remote_cover_url";// 网络视频封面url
        public static final String COLUMN_VIDEO_LOCAL_PATH = "video_local_path";// 本地视频文件存储的路径
        public static final String COLUMN_M3U8_URL = "m3u8_url"; /**点播视频m3u8地址**/
        public static final String COLUMN_SERIES_ID = "series_id";
        public static final String COLUMN_CURRENT_PLAY = "current_play"; /**当前播放的视频**/
        public static final String COLUMN_PLAY_TIMES = "playtimes"; /**播放次数**/
        public static final String COLUMN_DATE = "date"; /**添加时间**/
        public static final String COLUMN_SCORE = "score"; /**综合评分**/
        public static final String COLUMN_SCORE_COUNT = "scoreCount";/**加分人数**/
        public static final String COLUMN_VIDEO_ABSTRACT = "video_abstract";
        public static final String COLUMN_LAST_PLAY = "last_play";
        public static final String COLUMN_LAST_PROGRESS = "last_progress";
        public static final String COLUMN_TOTAL_COUNT = "total_count";
        public static final String COLUMN_MODULE_ID = "module_id";

        /**
         * The order here must match COLUMN_TYPES entry for entry. Adding a column to one array
         * without the other shifts every later type onto the wrong column.
         */
        public static final String[] COLUMNS = {
                COLUMN_VIDEO_ID,
                COLUMN_VIDEO_NAME,
                COLUMN_SPEAKER,
                COLUMN_CATEGORY_ID,
                COLUMN_COVER_NAME,
                COLUMN_VIDEO_FILE_NAME,
                COLUMN_CURRENT_PLAY_TIME,
                COLUMN_VIDEO_TYPE,
                COLUMN_REMOTE_COVER_URL,
                COLUMN_VIDEO_LOCAL_PATH,
                COLUMN_M3U8_URL,
                COLUMN_SERIES_ID,
                COLUMN_CURRENT_PLAY,
                COLUMN_PLAY_TIMES,
                COLUMN_DATE,
                COLUMN_SCORE,
                COLUMN_SCORE_COUNT,
                COLUMN_VIDEO_ABSTRACT,
                COLUMN_LAST_PLAY,
                COLUMN_LAST_PROGRESS,
                COLUMN_TOTAL_COUNT,
                COLUMN_MODULE_ID
        };

        /**
         * Each clause begins with a space, so joining a name and its clause gives text such as
         * "video_id VARCHAR PRIMARY KEY". In SQLite, VARCHAR columns get TEXT affinity and INTEGER
         * columns get INTEGER affinity.
         */
        public static final String[] COLUMN_TYPES = {
                " VARCHAR PRIMARY KEY",//视频ID
                " VARCHAR",//视频名字
                " VARCHAR",//讲师
                " VARCHAR",//所属分类id
                " VARCHAR",//封面名
                " VARCHAR",//本地视频文件名
                " INTEGER NOT NULL  DEFAULT 0",//当前播放时间
                " INTEGER NOT NULL  DEFAULT 0",//视频类型
                " VARCHAR NOT NULL  DEFAULT 0",//视频封面网络地址
                " VARCHAR",//视频本地存储路径
                " VARCHAR NOT NULL  DEFAULT 0",//m3u8地址
                " VARCHAR NOT NULL  DEFAULT 0",//视频所属系列id
                " INTEGER NOT NULL  DEFAULT 0",//当前播放的视频
                " VARCHAR",//视频播放次数
                " VARCHAR",//视频添加时间
                " VARCHAR DEFAULT 0",//视频累计评分
                " VARCHAR DEFAULT 0",//视频加分用户
                " VARCHAR",//视频介绍
                " INTEGER",//最后播放
                " INTEGER",//最后播放进度
                " INTEGER",//视频集数
                " INTEGER",//视频module_id
        };


        @Override
        public String getTableName() {
            // The literal equals TABLE_NAME, so both must change together to keep a single name
            // for the table.
            return "play_list";
        }

        @Override
        public String[] getColumns() {
            // Returns the shared array itself, so a caller that writes into it changes COLUMNS for
            // every other user.
            return COLUMNS;
        }

        @Override
        public String[] getColumnTypes() {
            return COLUMN_TYPES;
        }
    }

    /**
     * Schema of play_record: five columns and, unlike play_list, no primary key or unique column,
     * so the schema allows repeated rows for one series.
     */
    public static final class PlayRecordTable extends BaseTable {
        public static final String TABLE_NAME = "play_record";
        public static final String COLUMN_SERIES_ID = "series_id"; // 系列id
        public static final String COLUMN_VIDEO_EPISODE = "video_episode";// 视频集数
        public static final String COLUMN_PLAY_LENGTH = "play_length"; // 播放时长
        public static final String COLUMN_TOTAL_LENGTH = "total_length";// 总时长
        public static final String COLUMN_LAST_UPDATE = "last_update";// 最后更新时间

        /**
         * Entries pair by index with COLUMN_TYPES below.
         */
        public static final String[] COLUMNS = {
                COLUMN_SERIES_ID,
                COLUMN_VIDEO_EPISODE,
                COLUMN_PLAY_LENGTH,
                COLUMN_TOTAL_LENGTH,
                COLUMN_LAST_UPDATE
        };

        /**
         * last_update is declared LONG, which contains none of SQLite's affinity keywords and so
         * gets NUMERIC affinity. The other four columns are VARCHAR, which gives them TEXT
         * affinity.
         */
        public static final String[] COLUMN_TYPES = {
                " VARCHAR",//系列id
                " VARCHAR",//视频集数
                " VARCHAR",//播放时长
                " VARCHAR",//总时长
                " LONG NOT NULL  DEFAULT 0",//最后更新时间
        };


        @Override
        public String getTableName() {
            // Same literal as TABLE_NAME.
            return "play_record";
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        @Override
        public String[] getColumnTypes() {
            return COLUMN_TYPES;
        }
    }

    /**
     * Schema of video_category, the table that CategoryDao reads and writes: a category_id primary
     * key and a name.
     */
    public static final class CategoryTable extends BaseTable {
        public static final String TABLE_NAME = "video_category";
        public static final String COLUMN_CATEGORY_ID = "category_id";//分类id
        public static final String COLUMN_CATEGORY_NAME = "category_name";//分类名称

        /**
         * The two entries match the two clauses in COLUMN_TYPES by index.
         */
        public static final String[] COLUMNS = {
                COLUMN_CATEGORY_ID,
                COLUMN_CATEGORY_NAME
        };

        /**
         * The PRIMARY KEY on category_id lets at most one row hold each non-null id.
         */
        public static final String[] COLUMN_TYPES = {
                " VARCHAR PRIMARY KEY",//分类id
                " VARCHAR"//分类名称
        };


        @Override
        public String getTableName() {
            return "video_category";
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        @Override
        public String[] getColumnTypes() {
            return COLUMN_TYPES;
        }
    }

    //本地视频信息表的数据库表结构描述
    public static final class LocalVideoTable extends BaseTable {
        /**
         * These names are public but not final, so other code could reassign them. COLUMNS is
         * built once at class initialization, so a later reassignment would not reach that array.
         */
        public static String TABLE_NAME = "local_video";
        public static String COLUMN_SERIES_ID = "series_id"; // 系列id
        public static String COLUMN_VIDEO_ID = "video_id"; // 视频id
        public static String COLUMN_VIDEO_NAME = "video_name";// 视频名称
        public static String COLUMN_VIDEO_FILE_LENGTH = "video_file_length"; //视频长度
        public static String COLUMN_SPEAKER = "speaker"; // 主讲人名
        public static String COLUMN_CATEGORY_ID = "category_id";// 视频所属分类
        public static String COLUMN_COVER_NAME = "cover_name";// 视频封面
        public static String COLUMN_VIDEO_FILE_NAME = "video_file_name";// 视频的文件名称
        public static String COLUMN_VIDEO_LOCAL_PATH = "video_local_path";// 本地视频文件存储的路径

        public static String COLUMN_VIDEO_DOWNLOAD_STATUS = "video_download_status";// 视频下载状态
        public static String COLUMN_VIDEO_DOWNLOAD_PROGRESS = "video_download_progress";//下载进度
        public static String COLUMN_VIDEO_DOWNLOAD_REMOTE_FILE_URL = "video_download_remote_file_url";// 网络视频下载地址url
        public static String COLUMN_VIDEO_DOWNLOAD_REMOTE_COVER_URL = "video_download_remote_cover_url";//网络视频封面下载地址
        public static String COLUMN_VIDEO_ABSTRACT = "video_abstract";
        public static String COLUMN_MODULE_ID = "module_id";

        /**
         * 15 columns. Unlike in play_list, video_id here is a plain VARCHAR with no key, so the
         * schema itself does not stop two rows for one video.
         */
        public static final String[] COLUMNS = {
                COLUMN_SERIES_ID,
                COLUMN_VIDEO_ID,
                COLUMN_VIDEO_NAME,
                COLUMN_VIDEO_FILE_LENGTH,
                COLUMN_SPEAKER,
                COLUMN_CATEGORY_ID,
                COLUMN_COVER_NAME,
                COLUMN_VIDEO_FILE_NAME,
                COLUMN_VIDEO_LOCAL_PATH,
                COLUMN_VIDEO_DOWNLOAD_STATUS,
                COLUMN_VIDEO_DOWNLOAD_PROGRESS,
                COLUMN_VIDEO_DOWNLOAD_REMOTE_FILE_URL,
                COLUMN_VIDEO_DOWNLOAD_REMOTE_COVER_URL,
                COLUMN_VIDEO_ABSTRACT,
                COLUMN_MODULE_ID
        };

        /**
         * The download status and progress columns default to 0 and may not be NULL. The two
         * remote url columns also default to 0, which TEXT affinity stores as the text '0'.
         */
        public static final String[] COLUMN_TYPES = {
                " VARCHAR ",//系列ID
                " VARCHAR ",//视频ID
                " VARCHAR",//视频名字
                " VARCHAR",//视频文件长度
                " VARCHAR",//视频讲师
                " VARCHAR",//视频所属分类id
                " VARCHAR",//封面名
                " VARCHAR",//本地视频文件名
                " VARCHAR",//视频本地存储路径
                " INTEGER NOT NULL  DEFAULT 0",//视频下载状态
                " INTEGER NOT NULL  DEFAULT 0",//视频下载进度
                " VARCHAR DEFAULT 0",//视频网络下载地址
                " VARCHAR DEFAULT 0",//视频封面网络地址
                " VARCHAR",//视频速览介绍
                " INTEGER"//视频module_id
        };

        @Override
        public String getTableName() {
            // Returns the field, so it follows any reassignment of TABLE_NAME, unlike the arrays
            // built from the column names.
            return TABLE_NAME;
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        @Override
        public String[] getColumnTypes() {
            return COLUMN_TYPES;
        }
    }


//视频基本信息表的数据库表结构描述，series表
   public static final class  VideoSeriesTable extends BaseTable{
    /**
     * Schema of video_series: 14 columns with no key or NOT NULL constraint, so any column may be
     * missing. Like LocalVideoTable, its names are non-final fields.
     */
    public static String TABLE_NAME="video_series";
    public static String COLUMN_CATE_ID="cateId";//分类id
    public static String COLUMN_ID = "id"; // 视频id
    public static String COLUMN_TITLE = "title";// 视频名称
    public static String COLUMN_KEYWORDS = "keywords"; // 视频相关关键字
    public static String COLUMN_SEARCH_TAG = "searchTag";//搜索标签
    public static String COLUMN_INSTITUTION = "institution";// 所属机构
    public static String COLUMN_LECTURER = "lecturer";//视频讲师
    public static String COLUMN_LECTURER_POS = "lecturerPos";//讲师职务
    public static String COLUMN_LECTURER_IMG = "lecturerImg";//讲师图像地址 远程的
    public static String COLUMN_LECTURER_INTRO = "lecturerIntro";//讲师简介
    public static String COLUMN_SOURCE = "source";
    public static String COLUMN_SUMMARY = "summary";//视频速览介绍
    public static String COLUMN_COVER = "cover";//视频封面地址 远程的
    public static String COLUMN_COVER_LARGE = "coverLarge";//	视频大封面地址 远程的

        public static final String[] COLUMNS = {
            COLUMN_CATE_ID,
            COLUMN_ID,
            COLUMN_TITLE,
            COLUMN_KEYWORDS,
            COLUMN_SEARCH_TAG,
            COLUMN_INSTITUTION,
            COLUMN_LECTURER,
            COLUMN_LECTURER_POS,
            COLUMN_LECTURER_IMG,
            COLUMN_LECTURER_INTRO,
            COLUMN_SOURCE,
            COLUMN_SUMMARY,
            COLUMN_COVER,
            COLUMN_COVER_LARGE
    };
    /**
     * Every clause is " text", giving TEXT affinity, so numeric values written here are stored and
     * read back as strings.
     */
    public static final String[] COLUMN_TYPES = {
                " text",//视频cateId
                " text",//视频ID
                " text",//视频名字
                " text",//视频相关关键字
                " text",//视频搜索标签
                " text",//所属机构
                " text",//视频讲师
                " text",//讲师职务
                " text",//讲师图像远程地址
                " text",//讲师简介
                " text",//source
                " text",//视频速览介绍
                " text",//视频封面远程地址
                " text",//视频大封面远程地址
            };


    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }
}

    /**
     * Schema of download_data, the table DownloadDataDao uses: one row per download thread, with
     * all four columns declared NOT NULL.
     */
    public static final class DownloadDataTable extends BaseTable{
        /**
         * DownloadDataDao spells these names as literals in its SQL, so renaming a field here does
         * not change those queries.
         */
        public static String TABLE_NAME = "download_data";
        public static String COLUMN_VIDEO_ID = "video_id"; // 视频ID
        public static String COLUMN_THREAD_ID = "thread_id"; // 线程ID
        public static String COLUMN_THREAD_POS = "thread_pos";// 下载线程的当前位置
        public static  String COLUMN_THREAD_TOTAL = "thread_total";// 下载文件总长

        public static final String[] COLUMNS = {
                COLUMN_VIDEO_ID,
                COLUMN_THREAD_ID,
                COLUMN_THREAD_POS,
                COLUMN_THREAD_TOTAL
        };

        /**
         * video_id has INTEGER affinity, so a bound string that reads as an integer is stored as a
         * number and any other text stays text. thread_id has TEXT affinity, so the integer thread
         * ids the DAO binds are stored and compared as text.
         */
        public static final String[] COLUMN_TYPES = {
                " INTEGER NOT NULL",//视频ID
                " TEXT NOT NULL",//线程ID
                " INTEGER NOT NULL",//线程当前位置
                " INTEGER NOT NULL"//文件总长
        };


        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        @Override
        public String[] getColumnTypes() {
            return COLUMN_TYPES;
        }
    }
}
