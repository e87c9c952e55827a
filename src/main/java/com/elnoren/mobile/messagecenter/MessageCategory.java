/*
 * Plain Serializable holder for a message-center category, passed to MessageCategoryFragment in
 * its "category" argument. Its id is the key the fragment queries stored messages by, and the same
 * object is attached to each loaded message.
 */
package com.elnoren.mobile.messagecenter;

import java.io.Serializable;

/**
 * A message-center category of a unit; whether its messages need a login, and the paging state of
 * its message list.
 */
public class MessageCategory implements Serializable {

    /**
     * Declared explicitly, so that serialized copies do not depend on the default identity the JVM
     * computes from the class's members.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private int needLogin;
    private String unitId;
    private int page;
    private int pageSize;
    private int totalCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
