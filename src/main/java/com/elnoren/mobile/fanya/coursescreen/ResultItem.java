/*
 * Holds one response sent from the screen-casting server to the client: a result code, a new page
 * number, and a nested PageInfoBean with an animation count. Both types are Parcelable. Each one's
 * constructor reads fields in the same order its writeToParcel writes them. pageInfo may be null,
 * since Parcel records null for writeParcelable and gives it back on read.
 */
package com.elnoren.mobile.fanya.coursescreen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 投屏服务器向客户端发送响应实例
 */
public class ResultItem implements Parcelable{

    private int newpage;
    private int code;
    private PageInfoBean pageInfo;

    public ResultItem() {
    }

    /**
     * The read order is code, newpage, then pageInfo, which matches writeToParcel, not the order
     * the fields are declared. The nested bean is read with its own class loader so its CREATOR
     * can be found.
     */
    protected ResultItem(Parcel in) {
        code = in.readInt();
        newpage = in.readInt();
        pageInfo = in.readParcelable(PageInfoBean.class.getClassLoader());
    }

    public static final Creator<ResultItem> CREATOR = new Creator<ResultItem>() {
        @Override
        public ResultItem createFromParcel(Parcel in) {
            return new ResultItem(in);
        }

        @Override
        public ResultItem[] newArray(int size) {
            return new ResultItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeInt(newpage);
        dest.writeParcelable(pageInfo, flags);
    }

    public int getNewpage() {
        return newpage;
    }

    public void setNewpage(int newpage) {
        this.newpage = newpage;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public PageInfoBean getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfoBean pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * Carries only animCount. It can only be created from a Parcel, since it has no other
     * constructor.
     */
    public static class PageInfoBean implements Parcelable {

        private int animCount;
        protected PageInfoBean(Parcel in) {
            animCount = in.readInt();
        }

        public static final Creator<PageInfoBean> CREATOR = new Creator<PageInfoBean>() {
            @Override
            public PageInfoBean createFromParcel(Parcel in) {
                return new PageInfoBean(in);
            }

            @Override
            public PageInfoBean[] newArray(int size) {
                return new PageInfoBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(animCount);
        }

        public int getAnimCount() {
            return animCount;
        }

        public void setAnimCount(int animCount) {
            this.animCount = animCount;
        }
    }
}
