package com.elnoren.fanya.common.config;

import com.elnoren.fanya.common.ServerConfig;

/**
 * Addresses of the course platform. Each getter is read when called, so it follows the hosts that
 * ServerConfig holds at that moment (ServerConfig.setUrls switches them for mirror courses).
 * Templates take their values through String.format, in the order noted on each getter.
 */
public class ApiUrls {

    /**
     * 用户头像: %s = 用户id (cxid)
     */
    public static String userPhotoUrl = ServerConfig.moocUrl + "photo/user/%s";

    /**
     * 课程平台的网页登录: %s = 单位id (fid), 单位名称, 登录表单的字段名
     */
    public static String getLoginPageUrl() {
        return ServerConfig.passportUrl + "wap/login?fid=%s&fname=%s&fields=%s";
    }

    /**
     * 在线客服页面
     */
    public static String getOnlineServiceUrl() {
        return ServerConfig.appUrl + "service/online";
    }

    /**
     * 作业页面: %s = 作业id, 单位id, 知识点id, 课程id, 单位id, 用户id
     */
    public static String getWorkUrl() {
        return ServerConfig.courseUrl + "work/phone/doHomeWork?workId=%s&schoolId=%s&knowledgeId=%s&courseId=%s&fid=%s&userId=%s";
    }

    /**
     * 视频播放所需的解码库
     */
    public static String getLibDownloadUrl() {
        return ServerConfig.appUrl + "download/lib/libarm.so";
    }

    /**
     * 资料是否被查看(按名称): %s = 课程id, 资料名称
     */
    public static String getCheckLookByNameUrl() {
        return ServerConfig.apiUrl + "gas/checklook?courseid=%s&name=%s";
    }

    /**
     * 资料是否被查看(按知识点): %s = 课程id, 知识点id
     */
    public static String getCheckLookByIdUrl() {
        return ServerConfig.apiUrl + "gas/checklook?courseid=%s&knowledgeid=%s";
    }

    /**
     * 班级学生: %s = 班级id, 起始位置, 条数
     */
    public static String getClazzStudentsUrl() {
        return ServerConfig.apiUrl + "gas/clazzperson?clazzid=%s&offset=%s&limit=%s";
    }

    /**
     * 完成任务点的学生: %s = 课程id, 班级id, 知识点id, 任务点id, 页码, 每页条数
     */
    public static String getFinishedStudentsUrl() {
        return ServerConfig.apiUrl + "gas/jobfinished?courseid=%s&clazzid=%s&knowledgeid=%s&jobid=%s&page=%s&pageSize=%s";
    }

    /**
     * 未完成任务点的学生: 参数同 getFinishedStudentsUrl
     */
    public static String getUnfinishedStudentsUrl() {
        return ServerConfig.apiUrl + "gas/jobunfinished?courseid=%s&clazzid=%s&knowledgeid=%s&jobid=%s&page=%s&pageSize=%s";
    }

    /**
     * 成绩统计: %s = 课程id, 班级id
     */
    public static String getScoreStatisticsUrl() {
        return ServerConfig.statUrl + "phone/score?courseid=%s&clazzid=%s";
    }

    /**
     * 访问统计: %s = 课程id, 班级id
     */
    public static String getVisitStatisticsUrl() {
        return ServerConfig.statUrl + "phone/visit?courseid=%s&clazzid=%s";
    }

    /**
     * 学习情况: %s = 课程id, 班级id
     */
    public static String getStudyUrl() {
        return ServerConfig.statUrl + "phone/study?courseid=%s&clazzid=%s";
    }

    /**
     * 成绩: %s = 课程id, 班级id
     */
    public static String getScoreUrl() {
        return ServerConfig.statUrl + "phone/scorelist?courseid=%s&clazzid=%s";
    }

    /**
     * 统计总览: %s = 课程id, 班级id
     */
    public static String getStatisticsUrl() {
        return ServerConfig.statUrl + "phone/statistics?courseid=%s&clazzid=%s";
    }

    /**
     * 学习进度: %s = 课程id, 班级id
     */
    public static String getProgressUrl() {
        return ServerConfig.statUrl + "phone/progress?courseid=%s&clazzid=%s";
    }

    /**
     * 新建课程
     */
    public static String getCreateCourseUrl() {
        return ServerConfig.apiUrl + "gas/createcourse";
    }

    /**
     * 测验活动: %s = 课程id, 班级id
     */
    public static String getTestMissionUrl() {
        return ServerConfig.mobileLearnUrl + "widget/test/teacher?courseId=%s&classId=%s";
    }

    /**
     * 资料活动: %s = 课程id, 班级id, 活动id, 用户id
     */
    public static String getDatumMissionUrl() {
        return ServerConfig.mobileLearnUrl + "widget/datum/teacher?courseId=%s&classId=%s&activeId=%s&puid=%s";
    }

    /**
     * 知识点活动: %s = 课程id, 班级id, 用户id, 活动id
     */
    public static String getKnowledgeMissionUrl() {
        return ServerConfig.mobileLearnUrl + "widget/knowledge/teacher?courseId=%s&classId=%s&puid=%s&activeId=%s";
    }

    /**
     * 论文活动: %s = 课程id, 班级id, 活动id, 用户id, 文件夹id
     */
    public static String getThesisMissionUrl() {
        return ServerConfig.mobileLearnUrl + "widget/thesis/teacher?courseId=%s&classId=%s&activeId=%s&puid=%s&folderId=%s";
    }

    /**
     * PPT活动: %s = 课程id, 班级id, 用户id, 活动id
     */
    public static String getPptMissionUrl() {
        return ServerConfig.mobileLearnUrl + "widget/ppt/teacher?courseId=%s&classId=%s&puid=%s&activeId=%s";
    }

    /**
     * 评分活动: %s = 课程id, 班级id, 活动id, 用户id, 文件夹id
     */
    public static String getGradeMissionUrl() {
        return ServerConfig.mobileLearnUrl + "widget/grade/teacher?courseId=%s&classId=%s&activeId=%s&puid=%s&folderId=%s";
    }

    /**
     * 分组任务: %s = 课程id, 班级id, 用户id, 类型
     */
    public static String getGroupMissionUrl() {
        return ServerConfig.mobileLearnUrl + "widget/group/teacher?courseId=%s&classId=%s&puid=%s&type=%s";
    }

    /**
     * 选人: %s = 课程id, 班级id, 活动id, 用户id, 文件夹id
     */
    public static String getSelectPersonMissionUrl() {
        return ServerConfig.mobileLearnUrl + "widget/pick/teacher?courseId=%s&classId=%s&activeId=%s&puid=%s&folderId=%s";
    }

    /**
     * 讨论活动: %s = 课程id, 班级id, 用户id, 类型, 文件夹id, 活动id
     */
    public static String getDiscussMissionUrl() {
        return ServerConfig.mobileLearnUrl + "widget/discuss/teacher?courseId=%s&classId=%s&puid=%s&type=%s&folderId=%s&activeId=%s";
    }

    /**
     * 抢答: %s = 课程id, 班级id, 活动id, 用户id, 文件夹id
     */
    public static String getPreemptiveAnswerMissionUrl() {
        return ServerConfig.mobileLearnUrl + "widget/answer/teacher?courseId=%s&classId=%s&activeId=%s&puid=%s&folderId=%s";
    }

    /**
     * 签到: %s = 课程id, 班级id, 用户id, 活动id
     */
    public static String getSignInMissionUrl() {
        return ServerConfig.mobileLearnUrl + "widget/sign/teacher?courseId=%s&classId=%s&puid=%s&activeId=%s";
    }

    /**
     * 投票/问卷: %s = 课程id, 班级id, 用户id, 用户uid, 活动id
     */
    public static String getVoteQuestionMissionUrl() {
        return ServerConfig.mobileLearnUrl + "widget/vote/teacher?courseId=%s&classId=%s&puid=%s&uid=%s&activeId=%s";
    }

    // Course platform calls made by ApiClient

    /**
     * 登录: %s = 用户名, 密码, 单位id, 验证码
     */
    public static String getLoginUrl() {
        return ServerConfig.passportUrl + "api/login?name=%s&pwd=%s&schoolid=%s&verify=%s";
    }

    /**
     * 地区列表
     */
    public static String getAreasUrl() {
        return ServerConfig.passportUrl + "api/areas";
    }

    /**
     * 单位列表: %s = 地区id, 联盟id（为空时列出地区下所有单位和联盟）
     */
    public static String getSitesUrl() {
        return ServerConfig.passportUrl + "api/sites?areaid=%s&allianceid=%s";
    }

    /**
     * 班级讨论: %s = 班级id, 知识点id, 课程id, 只看精华(1/0)
     */
    public static String getDiscussesUrl() {
        return ServerConfig.apiUrl + "gas/discuss?clazzid=%s&knowledgeid=%s&courseid=%s&elite=%s";
    }

    /**
     * 课程状态的配置地址: %s = 用户id
     */
    public static String getStatusConfigUrl() {
        return ServerConfig.apiUrl + "gas/statusconfig?userid=%s";
    }

    /**
     * 章节卡片页面: %s = 班级id, 课程id, 知识点id, 卡片序号, 显示方式, 控制参数
     */
    public static String getCardUrl() {
        return ServerConfig.apiUrl + "knowledge/cards?clazzid=%s&courseid=%s&knowledgeid=%s&num=%s&view=%s&control=%s";
    }

    /**
     * 一个讨论及其回复: %s = 讨论id
     */
    public static String getDiscussDetailUrl() {
        return ServerConfig.apiUrl + "gas/discuss/detail?id=%s";
    }

    /**
     * 发表讨论 (POST clazzid, courseid, knowledgeids, title, content, uid)
     */
    public static String getAddDiscussUrl() {
        return ServerConfig.apiUrl + "gas/discuss/add";
    }

    /**
     * 回复讨论 (POST discussid, replyid, content, uid)
     */
    public static String getReplyDiscussUrl() {
        return ServerConfig.apiUrl + "gas/discuss/reply";
    }

    /**
     * 我的课程: %s = 用户id, 角色 (1 老师教的课程, 其他 学生所在的课程)；每门课程带它的班级
     */
    public static String getCoursesUrl() {
        return ServerConfig.apiUrl + "gas/mycourses?userid=%s&role=%s";
    }

    /**
     * 课程的章节: %s = 课程id；每章带它的小节 (childList)
     */
    public static String getKnowledgesUrl() {
        return ServerConfig.apiUrl + "gas/knowledge?courseid=%s";
    }

    /**
     * 课程花瓣的评分标准
     */
    public static String getPetalStandardUrl() {
        return ServerConfig.apiUrl + "gas/petal/standard";
    }

    /**
     * 向班级添加成员 (POST courseid, clazzid, membertype, names: 账号, 每行一个)
     */
    public static String getAddMemberUrl() {
        return ServerConfig.apiUrl + "gas/clazz/addmember";
    }
}
