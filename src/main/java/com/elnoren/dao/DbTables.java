/*
 * Describes the app's local database tables as static nested TableDefinition subclasses, one class
 * per table. Each subclass holds a table name, its column-name constants and two parallel arrays,
 * COLUMNS and COLUMN_TYPES, whose entries pair by index. Its four overrides hand back that name,
 * those same static arrays, and null for constraints. Adding or reordering a column means editing
 * both arrays at the same index, or names and types fall out of step.
 */
package com.elnoren.dao;

import com.elnoren.core.dao.TableDefinition;

/**
 * Serves only as a holder. The nested classes are static, so a definition can be made as new
 * DbTables.BookFontTable() without any DbTables instance.
 */
public class DbTables {

    /**
     * 书籍字体表
     */
    public static class BookFontTable extends TableDefinition {
        /**
         * The font table records a display title, a file name and a default flag for each font.
         * Its five COLUMNS entries match the five COLUMN_TYPES one to one.
         */
        public static final String TABLE_NAME = "bookFont";
 
        public static final String FONT_TITLE = "fontTitle";//字体名
        public static final String FONT_NAME = "fontName";//字体文件名
        public static final String FONT_DEFAULT = "fontDefault";//是否默认字体
        public static final String INSERT_TIME = "insertTime";
        public static final String UPDATE_TIME = "updateTime";

        /**
         * The order here sets the index pairing. FONT_DEFAULT is third, so it takes " INTEGER NOT
         * NULL DEFAULT 0", and a row that omits it gets 0.
         */
        public static String[] COLUMNS = { FONT_TITLE, FONT_NAME, FONT_DEFAULT,INSERT_TIME, UPDATE_TIME };
        /**
         * Each type string begins with a space, which keeps it apart from the column name when the
         * two are concatenated. insertTime and updateTime are declared LONG.
         */
        public static String[] COLUMN_TYPES = { " TEXT", " TEXT", " INTEGER NOT NULL DEFAULT 0", " LONG",
            " LONG" };

        @Override
        public String[] getColumns() {
            // Returns the shared static array itself, not a copy. A change made through the result
            // is therefore seen by every instance and by COLUMNS.
            return COLUMNS;
        }

        @Override
        public String[] getColumnTypes() {
            return COLUMN_TYPES;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getConstraints() {
            // Returns null rather than an empty array, so this table declares no table-level
            // constraints and any reader of the result has to handle null.
            return null;
        }

    }
    /***
     * 阅读器设置
     */
    public static class ReadSettingsTable extends TableDefinition {
	    /**
	     * The reader settings table holds the font choice, font size, line and word spacing, four
	     * page margins, two colours, a background name and a page-turn mode. Its 16 names pair
	     * with 16 types.
	     */
	    public static final String TABLE_NAME = "read_settings";
	    public static final String FONT = "font";
	    public static final String FONT_NAME = "font_name";//字体名称
	    public static final String FONT_PATH = "font_path";//字体path
	    public static final String FONT_DEFAULT = "font_default";//是否默认字体
	    public static final String FONT_SIZE = "font_size";//字体大小
	    public static final String LINE_SPACE = "line_space";//行间距
	    public static final String WORD_SPACE = "word_space";//字间距

	    public static final String PAGE_LEFT_SPACE = "page_left_space";//页面左间距  
	    public static final String PAGE_RIGHT_SPACE = "page_right_space";//页面右间距  
	    public static final String PAGE_TOP_SPACE = "page_top_space";//页面上间距  
	    public static final String PAGE_BOTTOM_SPACE = "page_bottom_space";//页面下间距
	    
	    public static final String FOREGROUND_COLOR = "foreground_color";//前景色
	    public static final String BACKGROUND_COLOR = "background_color";//背景色

	    public static final String BACKGROUND = "background";	//背景名称


	    public static final String PAGE_TURN_MODE = "page_turn_mode";//翻页效果
	    
	    public static final String UPDATE_TIME = "update_time";

	    public static String[] COLUMNS = { FONT, FONT_NAME, FONT_PATH, FONT_DEFAULT,
	    	FONT_SIZE, LINE_SPACE, WORD_SPACE, PAGE_LEFT_SPACE, PAGE_RIGHT_SPACE,
	    	PAGE_TOP_SPACE, PAGE_BOTTOM_SPACE, FOREGROUND_COLOR,
	    	BACKGROUND_COLOR, BACKGROUND, PAGE_TURN_MODE, UPDATE_TIME};
	    /**
	     * Traced by index: font, font_name and font_path are TEXT. The next ten columns,
	     * font_default through background_color, are int, so both colours are stored as integers.
	     * background is TEXT, page_turn_mode is int and update_time is INTEGER.
	     */
	    public static String[] COLUMN_TYPES = { " TEXT", " TEXT", " TEXT", " int",
	    		" int", " int", " int", " int", " int",
	    		" int", " int", " int",
	    		" int", " TEXT", " int", " INTEGER"};

	    @Override
	    public String[] getColumns() {
	        return COLUMNS;
	    }

	    @Override
	    public String[] getColumnTypes() {
	        return COLUMN_TYPES;
	    }

	    @Override
	    public String getTableName() {
	        return TABLE_NAME;
	    }

	    @Override
	    public String[] getConstraints() {
	        return null;
	    }
	
	}

    
    /**
     * 数据库版本表
     */
   public static class DbVersionTable extends TableDefinition {
       /**
        * The version table keeps an int version, a free-text remark and an INTEGER update_time.
        */
       public static final String TABLE_NAME = "db_version";

       public static final String VERSION = "version";
       public static final String REMARK = "remark";
       public static final String UPDATE_TIME = "update_time";

       public static String[] COLUMNS = { VERSION, REMARK, UPDATE_TIME };
       public static String[] COLUMN_TYPES = { " int", " TEXT", " INTEGER" };

       @Override
       public String[] getColumns() {
           return COLUMNS;
       }

       @Override
       public String[] getColumnTypes() {
           return COLUMN_TYPES;
       }

       @Override
       public String getTableName() {
           return TABLE_NAME;
       }

       @Override
       public String[] getConstraints() {
           return null;
       }

   }
    
    /***
     * 笔记表
     * 
     */
    public static class BookNoteTable extends TableDefinition {
	    /**
	     * The notes table ties each note to a book and a file by text IDs. It marks the note's
	     * span with begin and end offsets and with begin and end content IDs.
	     */
	    public static final String TABLE_NAME = "bookNote";
	    
	    public static final String BOOK_ID = "bookID";//书籍ID
	    public static final String FILE_ID = "fileID";//书籍文件ID
	    public static final String BEGIN_OFFSET = "boffset";//起始位置
	    public static final String END_OFFSET = "eoffset";//结束位置
	    public static final String NOTE = "note";//笔记内容
	    public static final String BEGIN_CONTENT_ID = "bcontentID";
	    public static final String END_CONTENT_ID = "econtentID";
	    public static final String TYPE = "type";//类型
	    public static final String COLOR = "color";//颜色
	    public static final String TIME = "time";
	    public static final String DATE = "date";

	    /**
	     * The order here differs from the declaration order above: the two content IDs come before
	     * NOTE, so they take the fifth and sixth TEXT types. Index pairing follows this array, not
	     * the constant list.
	     */
	    public static String [] COLUMNS = { BOOK_ID, FILE_ID,
	    		BEGIN_OFFSET, END_OFFSET, BEGIN_CONTENT_ID,END_CONTENT_ID, NOTE, TYPE,COLOR,TIME,DATE};
	    /**
	     * Seven TEXT entries cover the IDs, offsets, content IDs and note body, so offsets are
	     * stored as text. type and color are INTEGER, and time and date are LONG.
	     */
	    public static String [] COLUMN_TYPES = { " TEXT", " TEXT",
	    		" TEXT", " TEXT", " TEXT", " TEXT", " TEXT", 
	    		" INTEGER"," INTEGER", " LONG", " LONG"};

	    @Override
	    public String[] getColumns() {
	        return COLUMNS;
	    }

	    @Override
	    public String[] getColumnTypes() {
	        return COLUMN_TYPES;
	    }

	    @Override
	    public String getTableName() {
	        return TABLE_NAME;
	    }

	    @Override
	    public String[] getConstraints() {
	        return null;
	    }
	
	}
    
    
    /***
     * 缓存图书评论 
     *
     */
    public static class CommentTable extends TableDefinition {
    	
        /**
         * Holds cached book comments keyed by ssid. getTableName reports TABLE_NAME, while
         * TABLE_NAME_ALIAS differs from it only in the case of its first letter.
         */
        public  static final String TABLE_NAME = "commentTable";
        public  static final String TABLE_NAME_ALIAS = "CommentTable";
        
        public static final String SSID = "ssid";//书编号
        public static final String TITLE = "title";//评论
        public static final String TIMER = "timer";//评论时间
        public static final String PUBLISHER = "publisher";//评论人

        public static String [] COLUMNS = { SSID, TITLE, TIMER , PUBLISHER };
        public static String [] COLUMN_TYPES = { " TEXT", " TEXT", " TEXT" ,  " TEXT" };
        
        /**
         * Builds a fixed statement on the alias rather than on TABLE_NAME, and writes its column
         * types inline instead of reading COLUMN_TYPES. With these constants it reads "CREATE
         * TABLE CommentTable(ssid int , title TEXT ,timer TEXT ,publisher TEXT);".
         */
        public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME_ALIAS
        		+ "(" + SSID + " int , "
        		+ TITLE  + " TEXT ,"
        		+ TIMER  + " TEXT ,"
        		+ PUBLISHER + " TEXT);";
    
	       @Override
	        public String[] getColumns() {
	            return COLUMNS;
	        }
	
	        @Override
	        public String[] getColumnTypes() {
	            return COLUMN_TYPES;
	        }
	
	        @Override
	        public String getTableName() {
	            return TABLE_NAME;
	        }

	        @Override
	        public String[] getConstraints() {
	            return null;
	        }
  
    }
    
    
    /**
     * 书签表
     *
     */
   public static class BookMarkTable extends TableDefinition {
	    /**
	     * The bookmark table holds one row per bookmark on a book ssid. Each row carries a page
	     * type and page number, a bookmark type, insert and update times, font type and number,
	     * and a reading-record text.
	     */
	    public static final String TABLE_NAME = "bookMark";
	    
	    public static final String SSID = "ssid";//书编号
	    public static final String TITLE = "title";//标题
	    public static final String PAGE_TYPE = "pageType";//页号类型
	    public static final String PAGE_NO = "pageNo";//页号
	    public static final String REMARK = "remark";//备注
	    public static final String BM_TYPE = "bmType";//书签类型
	    public static final String INSERT_TIME = "insertTime";//插入时间
        public static final String UPDATE_TIME = "updateTime";//更新时间
        public static final String IS_DEFAULT = "isDefault";//是否是默认标识

	    public static final String FONT_TYPE = "fontType";
	    public static final String FONT_NO = "fontNo";
	    public static final String READ_RECORD = "readRecord";//阅读记录
	    public static final String FONT_TITLE = "fontTitle";	    
        public static final String FONT_NAME = "fontName";//字体文件名

	    
	    /**
	     * Eleven names pair with the eleven types below. ssid is the only TEXT column marked NOT
	     * NULL.
	     */
	    public static String [] COLUMNS = { SSID, TITLE, PAGE_TYPE, PAGE_NO, REMARK, BM_TYPE, INSERT_TIME,
	        UPDATE_TIME, FONT_TYPE, FONT_NO, READ_RECORD};
	    /**
	     * Traced by index: pageType, bmType and fontNo are NOT NULL with default 0, and pageNo is
	     * NOT NULL with default 1. A row given only ssid therefore starts at page number 1 of page
	     * type 0. Both times are LONG, and fontType and readRecord are TEXT.
	     */
	    public static String [] COLUMN_TYPES = { " TEXT NOT NULL", " TEXT", " INTEGER NOT NULL DEFAULT 0", " INTEGER NOT NULL DEFAULT 1", " TEXT", " INTEGER NOT NULL DEFAULT 0",
	            " LONG", " LONG", " TEXT",
	            " INTEGER NOT NULL DEFAULT 0" , " TEXT"};

	    @Override
	    public String[] getColumns() {
	        return COLUMNS;
	    }

	    @Override
	    public String[] getColumnTypes() {
	        return COLUMN_TYPES;
	    }

	    @Override
	    public String getTableName() {
	        return TABLE_NAME;
	    }

	    @Override
	    public String[] getConstraints() {
	        return null;
	    }
	
	}
   
 /**
  * 云同步设置表
  *
  */
   public static class CloudSettingsTable extends TableDefinition {
       /**
        * The cloud sync settings table has five int columns, one per switch: auto sync, notes,
        * bookmarks, classification and books. It has no time column.
        */
       public static final String TABLE_NAME = "cloud_settings"; 
      
       public static final String AUTO_CLOUD = "auto_cloud";
       public static final String CLOUD_NOTE = "cloud_note";
       public static final String CLOUD_BOOKMARK = "cloud_bookmark";
       public static final String CLOUD_CLASSIFY = "cloud_classify";
       public static final String CLOUD_BOOKS = "cloud_books";

       public static String[] COLUMNS = {AUTO_CLOUD, CLOUD_NOTE, CLOUD_BOOKMARK, CLOUD_CLASSIFY, CLOUD_BOOKS };
       public static String[] COLUMN_TYPES = { " int", " int", " int", " int", " int" };
      

       @Override
       public String[] getColumns() {
           return COLUMNS;
       }

       @Override
       public String[] getColumnTypes() {
           return COLUMN_TYPES;
       }

       @Override
       public String getTableName() {
           return TABLE_NAME;
       }

       @Override
       public String[] getConstraints() {
           return null;
       }

   }

   /**
    * 分享记录表，记录书籍的分享状态
    *
    */
   public static class ShareRecordsTable extends TableDefinition {
       /**
        * Records share state per ssid and user name. share and data_type are ints, and update_time
        * is INTEGER.
        */
       public static final String TABLE_NAME = "share_records"; 
      
       public static final String SSID = "ssid"; 
       public static final String USER_NAME = "user_name";
       public static final String SHARE = "share";
       public static final String DATA_TYPE = "data_type";
       public static final String UPDATE_TIME = "update_time";

       public static String[] COLUMNS = {SSID, USER_NAME, SHARE, DATA_TYPE, UPDATE_TIME};
       public static String[] COLUMN_TYPES = { " TEXT", " TEXT", " int", " int", " INTEGER" };
      
       @Override
       public String[] getColumns() {
           return COLUMNS;
       }

       @Override
       public String[] getColumnTypes() {
           return COLUMN_TYPES;
       }

       @Override
       public String getTableName() {
           return TABLE_NAME;
       }

       @Override
       public String[] getConstraints() {
           return null;
       }

   }
   
   /**
    * 笔记云同步记录
    *
    */
   public static class NoteCloudLogTable extends TableDefinition {
       /**
        * For each ssid and user, keeps an int revision, the last_update_md5 text and an INTEGER
        * update time.
        */
       public static final String TABLE_NAME = "note_cloud_log"; 
      
       public static final String SSID = "ssid"; 
       public static final String USER_NAME = "user_name";
       public static final String REVISION = "revision";
       public static final String LAST_UPDATE_MD5 = "last_update_md5";
       public static final String UPDATE_TIME = "update_time";

       public static String[] COLUMNS = {SSID, USER_NAME, REVISION, LAST_UPDATE_MD5, UPDATE_TIME};
       public static String[] COLUMN_TYPES = { " TEXT", " TEXT", " int", " TEXT", " INTEGER" };
      
       @Override
       public String[] getColumns() {
           return COLUMNS;
       }

       @Override
       public String[] getColumnTypes() {
           return COLUMN_TYPES;
       }

       @Override
       public String getTableName() {
           return TABLE_NAME;
       }

       @Override
       public String[] getConstraints() {
           return null;
       }

   }
   
   /**
    * 书签云同步记录
    *
    */
   public static class BookMarkCloudLogTable extends TableDefinition {
       /**
        * Uses the same five columns and types as NoteCloudLogTable, and only the table name
        * differs. A change to one log's arrays is not carried over to the other.
        */
       public static final String TABLE_NAME = "book_mark_cloud_log"; 
      
       public static final String SSID = "ssid"; 
       public static final String USER_NAME = "user_name";
       public static final String REVISION = "revision";
       public static final String LAST_UPDATE_MD5 = "last_update_md5";
       public static final String UPDATE_TIME = "update_time";

       public static String[] COLUMNS = {SSID, USER_NAME, REVISION, LAST_UPDATE_MD5, UPDATE_TIME};
       public static String[] COLUMN_TYPES = { " TEXT", " TEXT", " int", " TEXT", " INTEGER" };
      
       @Override
       public String[] getColumns() {
           return COLUMNS;
       }

       @Override
       public String[] getColumnTypes() {
           return COLUMN_TYPES;
       }

       @Override
       public String getTableName() {
           return TABLE_NAME;
       }

       @Override
       public String[] getConstraints() {
           return null;
       }

   }
    
}
