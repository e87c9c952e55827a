/*
 * Plain mutable holder for one segment: the title shown, the option string carried for when it is
 * chosen, and an index set through setIndex.
 */
package com.elnoren.mobile.webapp.jsprotocal;

/**
 * 分段控制器的一段：标题、选中时执行的 option 和位置。
 */
public class Segment {

    private String title;
    private String option;
    private int index;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
