/*
 * Plain holder for paging figures: total item count, current page, total pages and items per page,
 * all 0 until set. No setter derives one field from another, so callers keep them consistent.
 */
package com.elnoren.video.document;

public class PageInfo2 {
    private int count = 0; // total count
    private int currentPage = 0; // current page
    private int totalPage = 0; // total pages
    private int numPerPage = 0;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getNumPerPage() {
        return numPerPage;
    }

    public void setNumPerPage(int numPerPage) {
        this.numPerPage = numPerPage;
    }

    /**
     * Appends the fields to Object's default text, e.g. count:25, cpage2, totalPage3,
     * numPerPage:10.
     */
    @Override
    public String toString() {
        return super.toString() + " count:" + count + ", cpage" + currentPage + ", totalPage" + totalPage + ", numPerPage:" + numPerPage;
    }
}
