/*
 * Holds one search-history entry (keyword, count and search time), with equality decided by
 * keyword alone.
 */
package com.elnoren.mobile.group.dao;

public class GroupSearchRecord {
    private String keyword;
    private long searchTime;
    private int count;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public long getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public boolean equals(Object obj) {
        // Records with the same keyword are equal whatever their count or time. A null keyword on
        // either side is never equal, even when comparing an object with itself.
        if (obj instanceof GroupSearchRecord) {
            GroupSearchRecord other = (GroupSearchRecord) obj;
            return keyword != null && other.getKeyword() != null && keyword.equals(other.getKeyword());
        }
        return false;
    }
}
