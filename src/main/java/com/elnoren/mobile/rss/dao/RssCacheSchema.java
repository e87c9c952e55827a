/*
 * Declares the cache database's name and version and one TableDefinition per table. Each
 * definition supplies a table name, column names, SQL type strings paired with the columns by
 * position, and no indexes. RssCacheManager passes these instances to DbTableHelper to create or
 * drop tables, sometimes with a different name such as "site"+creator or scannedRecords+owner.
 * Changing DB_VERSION makes RssCacheManager drop and rebuild the action-history, user-setting and
 * site tables.
 */
package com.elnoren.mobile.rss.dao;

import com.elnoren.core.dao.TableDefinition;

public class RssCacheSchema {
	/**
	 * The file name SQLiteOpenHelper opens in the app's database directory.
	 */
	public static final String DB_NAME = "rssCache.db";
	/**
	 * Changing this value in either direction runs RssCacheManager's onUpgrade; the subscription
	 * table is only created there when the new version is 2.
	 */
	public static final int DB_VERSION=2;
	
    /**
     * Private constructor: the class only holds constants and nested table types.
     */
    private RssCacheSchema() {}

    /**
     * Subscribed sites, with site, category, owner and unit ids, display order, logo and cover,
     * resource type, an offline flag and a last-update time. No primary key or unique column is
     * declared, so the table itself does not reject duplicate rows.
     */
    public static final class RssSubscriptionTable extends TableDefinition {
        public static final String TABLE_NAME = "subscription";
        
        public static final String SITE_ID = "siteId";
        public static final String SITE_NAME = "siteName";
        public static final String CATE_ID = "cateId";
        public static final String CATE_NAME = "cateName";
        public static final String OWNER = "owner";
        public static final String UNIT_ID = "unitId";
        public static final String SITE_ORDER = "siteOrder";
        public static final String LOGO_URL = "logoUrl";
        public static final String COVER = "cover";
        public static final String RESOURCE_TYPE="resourceType";
        public static final String READ_OFFLINE="readOffline";
        public static final String AUDIO_EPISODE="audioepisode";
        public static final String ABSTRACT="abstract";
        public static final String LAST_UPDATE="lastUpdate";
      
        /**
         * Paired with COLUMN_TYPES by index, 14 entries each. For example, SITE_ORDER at index 6
         * and READ_OFFLINE at index 10 are integers. Reordering one array without the other gives
         * columns the wrong types.
         */
        public static String[] COLUMNS = new String[] { 
        	 SITE_ID, SITE_NAME,  CATE_ID, CATE_NAME, OWNER, UNIT_ID, SITE_ORDER, LOGO_URL, COVER, RESOURCE_TYPE, READ_OFFLINE, AUDIO_EPISODE, ABSTRACT,LAST_UPDATE
        };

        public static String[] COLUMN_TYPES = new String[] { 
        	" text", " text", " text", " text", " text", " text", " integer", " text", " text", " integer",  " integer",  " integer",  " text", " integer"
        };
        
        @Override
		public String getTableName() {
			return RssSubscriptionTable.TABLE_NAME;
		}

		@Override
		public String[] getColumns() {
			return COLUMNS;
		}

		@Override
		public String[] getColumnTypes() {
			return COLUMN_TYPES;
		}
		
		@Override
		public String[] getIndexes() {
			return null;
		}
    }
    
    /**
     * Action history rows, dropped and recreated on every version change, so history does not
     * survive an upgrade.
     */
    public static final class RssActionHistoryTable extends TableDefinition {
    	public final static String TABLE_NAME = "rss_action_history";
    	
    	public final static String ID = "id";
    	public final static String UUID = "uuid";
    	public final static String RESOURCE_TYPE = "resourceType";
    	public final static String ACTION = "action";
    	public final static String OWNER = "owner";
    	
		public static final String[] COLUMNS = new String[]{
			ID, UUID, RESOURCE_TYPE, ACTION, OWNER
		};
		
		/**
		 * "integer primary key" makes id SQLite's rowid alias, so an insert that omits id gets the
		 * next number automatically.
		 */
		public static final String[] COLUMN_TYPES = new String[]{
			" integer primary key", " text", " integer", " integer", " text"
		};
		
		@Override
		public String getTableName() {
			// Returns a literal equal to TABLE_NAME, so the two must be changed together.
			return "rss_action_history";
		}

		@Override
		public String[] getColumns() {
			return COLUMNS;
		}

		@Override
		public String[] getColumnTypes() {
			return COLUMN_TYPES;
		}

		@Override
		public String[] getIndexes() {
			return null;
		}
    }

    /**
     * One row per user, keyed by the not-null primary-key username; recreated on every version
     * change, so stored settings fall back to the column defaults.
     */
    public static final class RssUserSettingTable extends TableDefinition {
        public static final String TABLE_NAME = "usersetting";
        
        public static final String USERNAME = "username";
        public static final String WIFI_ONLY = "wifi_only";
        public static final String RSS_UPDATED = "rss_updated";
        public static final String FAVORITE_UPDATE = "favorite_update";
        public static final String RSS_FONT_LEVEL = "rss_font_level";
      
        public static final String[] COLUMNS = new String[]{
        	USERNAME, WIFI_ONLY, RSS_UPDATED, FAVORITE_UPDATE, RSS_FONT_LEVEL
        };

        /**
         * wifi_only, rss_updated and favorite_update default to 0 and rss_font_level to 1 when an
         * insert omits them.
         */
        public static final String[] COLUMN_TYPES = new String[] { 
        	" text not null primary key", " integer default 0", " integer default 0 ", " integer default 0 " ," integer default 1 "
        };
        
        @Override
		public String getTableName() {
			return RssUserSettingTable.TABLE_NAME;
		}

		@Override
		public String[] getColumns() {
			return COLUMNS;
		}

		@Override
		public String[] getColumnTypes() {
			return COLUMN_TYPES;
		}

		@Override
		public String[] getIndexes() {
			return null;
		}
    }    

    /**
     * Favorite articles; insertTime is declared not null, so every insert must supply it, and
     * version defaults to 0.
     */
    public static final class RssFavoriteTable extends TableDefinition {
        public static final String TABLE_NAME = "favorite";
        
        public static final String CATA_ID = "cataID";
        public static final String NEWS_ID = "newsID";
        public static final String TITLE = "title";
        public static final String COVER = "cover";
        public static final String PUB_DATA = "pubData";
        public static final String ARTICLE = "article";
        public static final String ABSTRACT = "abstract";
        public static final String INSERT_TIME = "insertTime";
        public static final String RESOURCE_TYPE = "resourceType";
        public static final String OWNER = "owner";
        public static final String AUTHOR = "author";
        public static final String ISBN = "isbn";
        public static final String DETAIL_URL = "detailUrl";
        public static final String SOURCE = "source";
        public static final String SOURCE_URL = "sourceUrl";
        public static final String SITE_ID = "siteId";
		public static final String VERSION = "version";

        /**
         * The order differs from the constants above (RESOURCE_TYPE comes before INSERT_TIME), and
         * types follow this array, so index 7 is an integer and index 8 is "integer not null";
         * there are 17 entries in each array.
         */
        public static String[] COLUMNS = new String[] { 
        	CATA_ID, NEWS_ID, TITLE, COVER, PUB_DATA, ARTICLE, ABSTRACT, RESOURCE_TYPE, INSERT_TIME, OWNER, AUTHOR, ISBN, DETAIL_URL, SOURCE, SOURCE_URL, SITE_ID, VERSION
        };

        public static String[] COLUMN_TYPES = new String[] { 
        	" text", " text", " text", " text", " text", " text", " text", " integer", " integer not null", " text", " text", " text", " text", " text", " text", " text", " integer default 0"
        };
        
        @Override
		public String getTableName() {
			return RssFavoriteTable.TABLE_NAME;
		}

		@Override
		public String[] getColumns() {
			return COLUMNS;
		}

		@Override
		public String[] getColumnTypes() {
			return COLUMN_TYPES;
		}

		@Override
		public String[] getIndexes() {
			return null;
		}
    }
    
    /**
     * Scanned book records, keyed by ssnum, with isbn and dxid required. Because each owner gets a
     * separate table, ssnum only has to be unique within one owner's records. These tables are not
     * dropped on upgrade.
     */
    public static final class RssScannedRecordTable extends TableDefinition {
        public static final String TABLE_NAME = "scannedRecords";
        
        public static final String SSNUM = "ssnum";
        public static final String TITLE = "title";
        public static final String AUTHOR = "author";
        public static final String ISBN = "isbn";
        public static final String DXID = "dxid";
        public static final String COVER_URL = "coverUrl";
        public static final String YEAR = "year";
        public static final String PUBLISHER = "publisher";
        public static final String INTRODUCE = "introduce";
        public static final String OWNER = "owner";
        public static final String INSERT_TIME = "insertTime";
        
        /**
         * Eleven entries, paired by index with COLUMN_TYPES: ssnum is the primary key, isbn (3)
         * and dxid (4) are not null, and insertTime (10) is an integer.
         */
        public static String[] COLUMNS = new String[] { 
        	SSNUM, TITLE, AUTHOR, ISBN, DXID, COVER_URL, YEAR, PUBLISHER, INTRODUCE, OWNER, INSERT_TIME
        };

        public static String[] COLUMN_TYPES = new String[] { 
        	" text not null primary key", " text", " text", " text not null", " text not null", " text", " text", " text", " text", " text", " integer"
        };
        
        @Override
		public String getTableName() {
			return RssScannedRecordTable.TABLE_NAME;
		}

		@Override
		public String[] getColumns() {
			return COLUMNS;
		}

		@Override
		public String[] getColumnTypes() {
			return COLUMN_TYPES;
		}
		
		@Override
		public String[] getIndexes() {
			return null;
		}
    }
    
    /**
     * Layout for the per-creator "site"+creator news tables, which are all dropped by name pattern
     * on any version change.
     */
    public static final class RssSiteTable extends TableDefinition {
        public static final String TABLE_NAME = "site";
        
        public static final String CATA_ID = "cataID";
        public static final String NEWS_ID = "newsID";
        public static final String TITLE = "title";
        public static final String COVER = "cover";
        public static final String PUB_DATA = "pubData";
        public static final String ARTICLE = "article";
        public static final String ABSTRACT = "abstract";
        public static final String RESOURCE_TYPE = "resourceType";
        public static final String ALREADY_READ_USERS = "alreadyreadedusers";
        public static final String INSERT_TIME = "insertTime";
        public static final String NEWS_ORDER = "newsOrder";
        public static final String ARTICLE_LINK = "articleLink";
        public static final String SOURCE = "source";
        public static final String SOURCE_URL = "sourceUrl";
		public static final String VERSION = "version";
		public static final String REVERSION = "reversion";

        /**
         * Fifteen entries paired with COLUMN_TYPES: the first eight are text, resourceType (8) is
         * an integer, insertTime (10) is "integer not null" and must be supplied, and version (13)
         * defaults to 0.
         */
        public static final String[] COLUMNS = new String[] { 
        	CATA_ID, NEWS_ID, TITLE, COVER, PUB_DATA, ARTICLE, ARTICLE_LINK, ABSTRACT, RESOURCE_TYPE, ALREADY_READ_USERS, INSERT_TIME, SOURCE, SOURCE_URL, VERSION, REVERSION
        };

        public static final String[] COLUMN_TYPES = new String[] { 
        	" text", " text", " text", " text", " text", " text", " text", " text", " integer", " text default \"\"", " integer not null", " text", " text", " integer default 0", " text"
        };
        
        @Override
		public String getTableName() {
			return RssSiteTable.TABLE_NAME;
		}

		@Override
		public String[] getColumns() {
			return COLUMNS;
		}

		@Override
		public String[] getColumnTypes() {
			return COLUMN_TYPES;
		}
		
		@Override
		public String[] getIndexes() {
			return null;
		}
    }
}
