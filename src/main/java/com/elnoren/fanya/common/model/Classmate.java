/*
 * Classmate profile bean whose convertToUser copies the id, names and email into a User and builds
 * a photo URL.
 */
package com.elnoren.fanya.common.model;

import com.elnoren.fanya.common.FeatureFlags;
import com.elnoren.fanya.common.ServerConfig;
import com.elnoren.fanya.common.config.ApiUrls;

/**
 * Model class
 * classmate的domain类
 */
public class Classmate extends BaseGearBean {

    private static final long serialVersionUID = -7260802275437876489L;

    public String fid;

    public String cxid;

    public String userName; // 用户名

    public String passWord; // 密码

    public String realName; // 真实名字

    public String email; // email地址

    public int emailStatus; // email状态

    public String gender; // 性别

    public String intro; // 个人介绍

    public String telphone; // 电话

    public String birthday;

    public int isadmin;

    public int level;

    public int role;

    public int status; // 状态

    public int module;

    public String departmentName;

    public String className;

    public String idno;

    public int state;// 通过审核状态

    public String prefix;// 个人前缀

    public String majorName;// 专业名称

    public long registerTime; // 注册时间

    public long lastLoginTime; //上次登录时间

    public int schoolTime; // 开始上学时间

    public String moocTeacherId;

    public User convertToUser() {
        // Only the id, photo URL, name, email and username are set here.
        User user = new User();
        user.id = cxid;
        // The photo template is formatted with cxid; when FeatureFlags.optionTwo is set, the
        // ServerConfig.moocUrl part of the template is first replaced by ServerConfig.apiUrl, so
        // the resulting URL is built on apiUrl instead.
        user.imageurl = String.format(FeatureFlags.optionTwo ? ApiUrls.userPhotoUrl.replace(ServerConfig.moocUrl, ServerConfig.apiUrl) : ApiUrls.userPhotoUrl, cxid);
        user.name = realName;
        user.email = email;
        user.username = userName;
        return user;
    }
}
