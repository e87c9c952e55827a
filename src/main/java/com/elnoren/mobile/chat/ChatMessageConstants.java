/*
 * String constants in three groups: keys for extra attributes on chat messages, one message type
 * value, and command names sent by the server. The values are case-sensitive. REVOKE_FLAG and
 * every CMD_ value are the upper-case spelling of their own constant name, while the other values
 * are camelCase. Any code that compares them must match the exact spelling.
 */
package com.elnoren.mobile.chat;

/**
 * Holds only static final strings and has no instance state.
 */
public class ChatMessageConstants {
    //消息的额外属性key
    //消息动态更新提醒
    public static final String CHAT_MESSAGE_TIP ="chatMessageTip";
    //消息附件
    public static final String ATTACHMENT="attachment";
    //通话
    public static final String ATT_CHAT_CALL = "attChatCall";
    //无声消息
    public static final String SILENT_TALK = "silentTalk";
    //撤回消息
    public static final String REVOKE_FLAG = "REVOKE_FLAG";

    //消息的类型
    public static final String RED_PACKET_RECEIVE = "redPacketReceive";

    //服务器命令消息
    //课程群创建成功
    public static final String CMD_CHAT_CREATE = "CMD_CHAT_CREATE";
    //强制打开当前课程群
    public static final String CMD_OPEN_CHAT ="CMD_OPEN_CHAT";
    //进入课程群
    public static final String CMD_ENTER_INTO_COURSE = "CMD_ENTER_INTO_COURSE";
    //退出课程群
    public static final String CMD_EXIT_COURSE = "CMD_EXIT_COURSE";
    //加入课程群通知
    public static final String CMD_JOIN_CHAT_GROUP = "CMD_JOIN_CHAT_GROUP";
    //加入群聊通知
    public static final String CMD_GROUP_CHAT_INVITATION = "CMD_GROUP_CHAT_INVITATION";
    //强制下线
    public static final String CMD_LOGOUT_USER = "CMD_LOGOUT_USER";
    //服务器向客户端索要日志文件
    public static final String CMD_GET_ERROR_LOG = "CMD_GET_ERROR_LOG";
    //服务器向客户端索要数据库文件
    public static final String CMD_GET_DB = "CMD_GET_DB";
}
