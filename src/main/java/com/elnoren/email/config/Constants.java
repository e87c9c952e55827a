/*
 * Gathers the fixed string keys the app shares: action names for list and mail refreshes, keys for
 * passing data along, and keys for stored login and folder settings. Each constant's value is the
 * identifier itself, so a change to a value changes what every user of the constant writes or
 * matches.
 */
package com.elnoren.email.config;

public class Constants {
    /**
     * 本地刷新
     */
    public static final String actionRefreshMarked = "action_refrsh_marked";
    /**
     * Most action values spell "refrsh" while actionRefreshDraftList spells "refresh". These are
     * distinct literal values, so correcting a spelling changes which identifier is sent or
     * matched.
     */
    public static final String actionRefreshUnmarked = "action_refrsh_unmarked";
    public static final String actionRefreshDeleted = "action_refrsh_deleted";
    public static final String actionRefreshRead = "action_refrsh_read";
    public static final String actionBatchRefreshList = "action_batch_refrsh_list";
    public static final String actionBatchMarked = "action_batch_marked";
    public static final String actionBatchDeleted = "action_batch_deleted";
    public static final String actionBatchRead = "action_batch_read";
    public static final String actionAllNoRead = "action_all_no_read";
    public static final String actionUpdateSingleEmail = "action_update_single_email";
    /**
     * 刷新草稿列表
     */
    public static final String actionRefreshDraftList = "action_refresh_draft_list";
    //批量当前文件夹未读
    public static final String actionBatchNoReadRefresh = "action_batch_no_read_refrsh";

    /**
     * Short keys naming kinds of payload, plus a general keyData; they are plain labels with no
     * structure checked here.
     */
    public static final String keyData = "key_data";
    public static final String dbMsg = "db_msg";
    public static final String attachMsg = "attach_msg";
    public static final String receiveMsg = "receive_msg";
    public static final String batchMsg = "batch_msg";
    public static final String detailMsg = "detail_msg";

    /**
     * Login and account keys; spPassword is the name of a storage slot, not a password itself.
     */
    public static final String configInfo = "spConfigInfo";
    public static final String spUserName = "sp_userName";
    public static final String spPassword = "sp_password";
    public static final String fromEmailType = "fromEmailType";
    public static final String spUid = "sp_uid";

    /**
     * Each folder name key here has a matching id key in the next group, except
     * spNoReadFolderName, which has none.
     */
    public static final String spInboxFolderName = "sp_inbox_folder_name";
    public static final String spDraftFolderName = "sp_draft_folder_name";
    public static final String spDeleteFolderName = "sp_delete_folder_name";
    public static final String spSentFolderName = "sp_sent_folder_name";
    public static final String spJunkFolderName = "sp_junk_folder_name";
    public static final String spStarFolderName = "sp_star_folder_name";
    public static final String spNoReadFolderName = "sp_no_read_folder_name";

    public static final String spInboxFolderId = "sp_inbox_folderID";
    public static final String spDraftFolderId = "sp_draft_folderID";
    public static final String spDeleteFolderId = "sp_delete_folderID";
    public static final String spSentFolderId = "sp_sent_folderID";
    public static final String spJunkFolderId = "sp_junk_folderID";
    public static final String spStarFolderId = "sp_star_folderID";

    /* 查看邮件详情 */
    public static final String actionDetailRefreshList = "action_detail_refrsh_list";
    //回复转发
    public static final String actionReplyRefreshList = "action_reply_refresh_list";
}
