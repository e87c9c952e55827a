/*
 * SQL table definitions and column-name arrays for the app, held as interface constants so any
 * implementing class can name them without qualification. AccountTable owns the autoincrement uid
 * that FolderTable and ServerTable reference by foreign key. MailTable, FailQueueTable,
 * AttachmentTable and AccountBindTable carry uid, folderId or msgId columns without declared
 * constraints. Every statement uses IF NOT EXISTS, so running it against an existing table does
 * nothing, and that includes not adding any column later written here.
 */
package com.elnoren.email.dao;

public interface TableSchema {
    String CREATE_ACCOUNT_TABLE = "CREATE TABLE IF NOT EXISTS AccountTable (uid INTEGER primary key autoincrement, loginName TEXT)";

    /**
     * The embedded newlines and padding are only whitespace to SQL and do not change the table.
     */
    String CREATE_FOLDER_TABLE = "CREATE TABLE IF NOT EXISTS FolderTable (\n" +
            "                    folderId INTEGER PRIMARY KEY autoincrement, uid INTEGER, \n" +
            "                    folderName TEXT, \n" +
            "                    unReadMailCount INTEGER,\n" +
            "                    type INTEGER, \n" +
            "                    FOREIGN KEY(uid) REFERENCES AccountTable(uid))";

    /**
     * mailID is the only declared key; msgId and msgUid are plain TEXT columns with no uniqueness,
     * so a lookup by either one can match several rows.
     */
    String CREATE_MAIL_TABLE = "CREATE TABLE IF NOT EXISTS MailTable (\n" +
            "mailID INTEGER  PRIMARY KEY autoincrement, \n" +
            "uid INTEGER, \n" +
            "folderId INTEGER, \n" +
            "isStar INTEGER, \n" +
            "isEnvelope INTEGER, \n" +
            "subject TEXT, \n" +
            "fromAdd TEXT, \n" +
            "toAdd TEXT, \n" +
            "cc TEXT, \n" +
            "bcc TEXT, \n" +
            "body TEXT, \n" +
            "textBody TEXT, \n" +
            "msgId TEXT, \n" +
            "msgUid TEXT, \n" +
            "isHasAttach INTEGER, \n" +
            "msgnum INTEGER, \n" +
            "isHtml INTEGER, \n" +
            "data BLOB, \n" +
            "attachmentId TEXT, \n" +
            "dateTime TimeStamp, \n" +
            "isRead INTEGER, \n" +
            "action INTEGER, \n" +
            "status INTEGER, \n" +
            "error BLOB\n" +
            ")";

    /**
     * There is no primary key or unique constraint, so the table itself accepts duplicate rows.
     */
    String CREATE_FAIL_QUEUE_TABLE = "CREATE TABLE IF NOT EXISTS FailQueueTable (\n" +
            "uid INTEGER, \n" +
            "folderId INTEGER, \n" +
            "msgId TEXT, \n" +
            "msgUid TEXT, \n" +
            "isHasAttach INTEGER, \n" +
            "optType INTEGER, \n" +
            "type INTEGER, \n" +
            "optParam1 TEXT, \n" +
            "optParam2 TEXT, \n" +
            "optParam3 TEXT, \n" +
            "optParam4 TEXT, \n" +
            "optParam5 TEXT, \n" +
            "optCount INTEGER, \n" +
            "failTime INTEGER, \n" +
            "lastOptTime INTEGER\n" +
            ")";

    String CREATE_ATTACHMENT_TABLE = "CREATE TABLE IF NOT EXISTS AttachmentTable ( msgId TEXT, localPath TEXT, " +
            "attachName TEXT, remoteUrl TEXT, favorite INTEGER)";

    String CREATE_SERVER_TABLE = "CREATE TABLE IF NOT EXISTS ServerTable " +
            "(loginName  TEXT, " +
            "password TEXT, " +
            "connectionType  INTEGER ," +
            "serverName TEXT, " +
            "port INTEGER, " +
            "authType INTEGER, " +
            "authToken TEXT, " +
            "protocol INTEGER, " +
            "uid INTEGER, " +
            "FOREIGN KEY(uid) REFERENCES AccountTable(uid))";




    String CREATE_ACCOUNT_BIND_TABLE = "CREATE TABLE IF NOT EXISTS AccountBindTable (\n" +
            "uid INTEGER, \n" +
            "studyUid TEXT, \n" +
            "loginName TEXT, \n" +
            "isDelete INTEGER, \n" +
            "isCurrent INTEGER \n" +
            ")";

    String[] ACCOUNT_COLUMNS = new String[]{"uid", "loginName"};

    String[] SERVER_COLUMNS = new String[] {"loginName", "password", "connectionType", "serverName", "port",
            "authType", "authToken", "protocol", "uid"};

    /**
     * Lists studyUid before uid, unlike the table definition. When an array like this is used as a
     * query projection, cursor indexes follow the array's order, not the table's.
     */
    String[] ACCOUNT_BIND_COLUMNS = new String[] {"studyUid", "uid", "loginName", "isDelete", "isCurrent"};

    String[] FAIL_QUEUE_COLUMNS = new String[] {"uid", "folderId", "msgId", "msgUid", "isHasAttach", "optType",
            "type", "optParam1", "optParam2", "optParam3", "optParam4", "optParam5", "optCount", "failTime", "lastOptTime"};

    /**
     * Also ordered differently from CREATE_FOLDER_TABLE, with folderName second and type fourth,
     * so index-based reads of a cursor built from this array must follow this order.
     */
    String[] FOLDER_COLUMNS = new String[] {"folderId", "folderName", "uid", "type", "unReadMailCount"};
}
