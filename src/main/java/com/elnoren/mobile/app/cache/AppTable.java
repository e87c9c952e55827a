/*
 * Declares the column layout of the app cache table, which AppDao creates under suffixed names and
 * reads through its mapper. Column names and types are kept as two parallel arrays that the
 * TableDefinition getters return.
 */
package com.elnoren.mobile.app.cache;

import com.elnoren.core.dao.TableDefinition;

public class AppTable extends TableDefinition {
    /**
     * Base name only; AppDao appends its table suffix before every use.
     */
    public static final String TABLE_NAME = "app";
    public static final String COLUMN_AID = "aId";
    public static final String COLUMN_APP_ID = "appId";
    public static final String COLUMN_APP_NAME = "appName";
    public static final String COLUMN_CATA_ID = "cataId";
    public static final String COLUMN_OWNER = "owner";
    public static final String COLUMN_UNIT_ID = "unitId";
    /**
     * AppDao's getMaxSiteOrder writes this name out literally in its SQL, so a rename must change
     * both places.
     */
    public static final String COLUMN_SITE_ORDER = "siteOrder";
    public static final String COLUMN_APP_URL = "appUrl";
    public static final String COLUMN_AVAILABLE = "available";
    public static final String COLUMN_RESOURCE_TYPE = "resourceType";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_FOCUS = "focus";
    public static final String COLUMN_LOGIN_ID = "loginId";
    public static final String COLUMN_LOGO_URL = "logoUrl";
    public static final String COLUMN_LOGIN_URL = "loginUrl";
    public static final String COLUMN_NEED_LOGIN = "needLogin";
    public static final String COLUMN_PROPERTIES = "properties";
    public static final String COLUMN_USER_CLIENT_TOOL = "userClientTool";
    public static final String COLUMN_OTHER_CONFIG = "otherConfig";
    /**
     * AppDao stores 1 here on every write and reads it back as a boolean.
     */
    public static final String COLUMN_ADD_STATE = "addState";
    public static final String COLUMN_UPDATE_TIME = "updateTime";
    public static final String COLUMN_JSON_STR = "jsonStr";

    /**
     * Index i here pairs with index i in COLUMN_TYPES, and both arrays hold 22 entries. A new
     * column must be added at the same position in both, and also in AppDao's mapper and
     * toContentValues.
     */
    public static String[] COLUMN_NAMES = {COLUMN_AID, COLUMN_APP_ID, COLUMN_APP_NAME, COLUMN_CATA_ID, COLUMN_OWNER,
            COLUMN_UNIT_ID, COLUMN_SITE_ORDER, COLUMN_APP_URL, COLUMN_AVAILABLE, COLUMN_RESOURCE_TYPE,
            COLUMN_DESCRIPTION, COLUMN_FOCUS, COLUMN_LOGIN_ID, COLUMN_LOGO_URL, COLUMN_LOGIN_URL, COLUMN_NEED_LOGIN,
            COLUMN_PROPERTIES, COLUMN_USER_CLIENT_TOOL, COLUMN_OTHER_CONFIG, COLUMN_ADD_STATE, COLUMN_UPDATE_TIME,
            COLUMN_JSON_STR};

    /**
     * The integer entries line up with the columns the mapper reads with getInt or getLong; for
     * example, index 6 is siteOrder and index 20 is updateTime.
     */
    public static String[] COLUMN_TYPES = {" text", " text", " text", " text", " text", " text",
            " integer", " text", " integer", " integer", " text", " integer", " integer",
            " text", " text", " integer", " text", " integer", " text", " integer",
            " integer", " text"};

    public AppTable() {
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumnNames() {
        return COLUMN_NAMES;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    /**
     * No primary-key columns are declared, so nothing in this definition prevents two rows with
     * the same aid, owner and unit.
     */
    @Override
    public String[] getPrimaryKeys() {
        return null;
    }

}
