/*
 * Defines the PersonInGroup table that PersonInGroupDao reads and writes: twenty-six column names
 * with SQL types matched by index, and no index SQL. It repeats most contact columns of
 * ContactPersonInfoTable without dept_id, and adds gid, which PersonInGroupDao uses to split
 * grouped from ungrouped people, along with eachother.
 */
package com.elnoren.mobile.contacts.dao;

import com.elnoren.core.dao.TableDefinition;

/**
 * 同组Person数据表.
 *
 */
public class PersonInGroupTable extends TableDefinition {

    /** 表名. */
    public static final String TABLE_NAME = "PersonInGroup";

    /** 该联系人的id值 数据库关联字段 */
    public static final String COLUMN_ID = "id";

    /** 该联系人的uid值 数据库关联字段 */
    public static final String COLUMN_UID = "uid";

    /** 该联系人的puid值 数据库关联字段 */
    public static final String COLUMN_PUID = "puid";

    /** 该联系人的fid值 数据库关联字段 */
    public static final String COLUMN_FID = "fid";

    /** 该联系人的dxfid值 数据库关联字段 */
    public static final String COLUMN_DXFID = "dxfid";

    /** 该联系人的ppfid值 数据库关联字段 */
    public static final String COLUMN_PPFID = "ppfid";

    /** 该联系人名称 数据库关联字段 */
    public static final String COLUMN_NAME = "name";

    /** 该联系人昵称 数据库关联字段 */
    public static final String COLUMN_NICK = "nick";

    /** 该联系人cata值 数据库关联字段 */
    public static final String COLUMN_CATA = "cata";

    /** 该联系人电话 数据库关联字段 */
    public static final String COLUMN_PHONE = "phone";

    /** 该联系人邮箱 数据库关联字段 */
    public static final String COLUMN_EMAIL = "email";

    /** 该联系人全拼(FullName)拼音 数据库关联字段 */
    public static final String COLUMN_FULLPINYIN =
            "fullpinyin";

    /** 该联系人简拼(FullName)拼音 数据库关联字段 */
    public static final String COLUMN_SIMPLEPINYIN =
            "simplepinyin";

    /** 该联系人部门 数据库关联字段 */
    public static final String COLUMN_DEPT = "dept";

    /** 该联系人权限 数据库关联字段 */
    public static final String COLUMN_RIGHTS = "rights";

    /** 该联系人头像 数据库关联字段 */
    public static final String COLUMN_PIC = "pic";

    /** 该联系人类型 数据库关联字段 */
    public static final String COLUMN_TYPE = "type";

    /** 该联系人性别 数据库关联字段 */
    public static final String COLUMN_SEX = "sex";

    /** 该联系人状态 数据库关联字段 */
    public static final String COLUMN_STATUS = "status";

    /** 该联系人学校名称 数据库关联字段 */
    public static final String COLUMN_SCHOOLNAME = "schoolname";

    /** 该联系人置顶标志 数据库关联字段 */
    public static final String COLUMN_TOPSIGN = "topsign";
    
    /**该联系人获取时间 数据库关联字段*/
    public static final String COLUMN_INSERT_TIME = "insertTime";

    /**数据库关联字段*/
    public static final String COLUMN_ATTENTION_TIME = "attentionTime";

    /**数据库关联字段*/
    public static final String COLUMN_ALIAS = "alias";

    /**分组id 数据库关联字段*/
    public static final String COLUMN_GID = "gid";

    /**
     * Stored in the last column; PersonInGroupDao reads it with getInt and writes
     * person.getEachother() into it.
     */
    public static final String COLUMN_EACHOTHER = "eachother";
    
    /** 列名 */
    public static final String[] COLUMNS = new String[] {COLUMN_ID,
            COLUMN_UID, COLUMN_PUID, COLUMN_FID, COLUMN_DXFID, COLUMN_PPFID,
            COLUMN_NAME, COLUMN_NICK, COLUMN_CATA, COLUMN_PHONE, COLUMN_EMAIL,
            COLUMN_FULLPINYIN, COLUMN_SIMPLEPINYIN, COLUMN_DEPT, COLUMN_RIGHTS,
            COLUMN_PIC, COLUMN_TYPE, COLUMN_SEX, COLUMN_STATUS,
            COLUMN_SCHOOLNAME, COLUMN_TOPSIGN, COLUMN_INSERT_TIME, COLUMN_ATTENTION_TIME,
            COLUMN_ALIAS, COLUMN_GID, COLUMN_EACHOTHER};
    /**
     * Types line up with COLUMNS by position, and both arrays have twenty-six entries; for example
     * index 24 pairs gid with text and index 25 pairs eachother with integer, so a change to one
     * array needs the matching change at the same index in the other.
     */
    public static final String[] COLUMN_TYPES = new String[] {" integer", 
            " text", " text", " text", " text", " text",
            " text", " text", " integer", " text", 
            " text", " text", " text", " text", 
            " text", " text", " integer", " integer",
            " integer", " text", " integer", " integer", " integer", " text", " text", " integer"};
    /**
     * getColumns and getColumnTypes return the static arrays themselves, so any caller that writes
     * into them changes what every later call sees.
     */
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

    /**
     * Returns null instead of index statements.
     */
    @Override
    public String[] getIndexSql() {
        return null;
    }

}
