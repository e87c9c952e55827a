/*
 * Carries a web page screen's title, address, inline content and display flags between components
 * as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same
 * order and with the same types: seven strings, then ten ints, then two booleans sent as ints. A
 * new field has to be appended at the same position in both. Apart from that, the class applies no
 * checks or defaults beyond Java's null, 0 and false.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a web page screen is opened with. Callers put it into the "webViewerParams" extra (or
 * fragment argument) and the viewer reads it back from there.
 */
public class WebViewerParams implements Parcelable {


    private String title;
    private String url;
    private String html;
    private String content;
    private String imgUrl;
    private String postData;
    /** The network address of the same page when url points at an offline copy. */
    private String extraUrl;
    /** 0 = plain page, 1 = page with the JS protocol (client tools), 2 = common viewer. */
    private int useClientTool;
    private int toolbarType;
    private int loadType;
    private int isOffline;
    private int accountType;
    private int checkLogin;
    private int showCloseBtnOnForwardPage;
    private int showBackBtnOnFrontPage;
    private int showWebHomeBtn;
    private int systemBtnCanBack;
    private boolean canPull;
    private boolean canLandscape;

    /**
     * Used with the setters. Every int starts at 0, so useClientTool defaults to the plain page
     * and every show flag defaults to 0.
     */
    public WebViewerParams() {
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them. A mismatch does not fail;
     * it shifts each later value into the wrong field.
     */
    protected WebViewerParams(Parcel in) {
        title = in.readString();
        url = in.readString();
        html = in.readString();
        content = in.readString();
        imgUrl = in.readString();
        postData = in.readString();
        extraUrl = in.readString();
        useClientTool = in.readInt();
        toolbarType = in.readInt();
        loadType = in.readInt();
        isOffline = in.readInt();
        accountType = in.readInt();
        checkLogin = in.readInt();
        showCloseBtnOnForwardPage = in.readInt();
        showBackBtnOnFrontPage = in.readInt();
        showWebHomeBtn = in.readInt();
        systemBtnCanBack = in.readInt();
        // Booleans travel as ints, and any non-zero value reads back as true, matching the 1 or 0
        // that writeToParcel writes.
        canPull = in.readInt() != 0;
        canLandscape = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract the Parcel constructor reads by. Strings may be null,
        // since writeString and readString carry null through.
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(html);
        dest.writeString(content);
        dest.writeString(imgUrl);
        dest.writeString(postData);
        dest.writeString(extraUrl);
        dest.writeInt(useClientTool);
        dest.writeInt(toolbarType);
        dest.writeInt(loadType);
        dest.writeInt(isOffline);
        dest.writeInt(accountType);
        dest.writeInt(checkLogin);
        dest.writeInt(showCloseBtnOnForwardPage);
        dest.writeInt(showBackBtnOnFrontPage);
        dest.writeInt(showWebHomeBtn);
        dest.writeInt(systemBtnCanBack);
        dest.writeInt(canPull ? 1 : 0);
        dest.writeInt(canLandscape ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable requires a static field with this exact name. The system uses it to rebuild the
     * object from an extra or argument.
     */
    public static final Creator<WebViewerParams> CREATOR = new Creator<WebViewerParams>() {
        @Override
        public WebViewerParams createFromParcel(Parcel in) {
            return new WebViewerParams(in);
        }

        @Override
        public WebViewerParams[] newArray(int size) {
            // Builds arrays when several instances are unparcelled together. The entries start as
            // null.
            return new WebViewerParams[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    /**
     * extraUrl has no getter here, so inside this class it is only set and written to the parcel.
     */
    public void setExtraUrl(String extraUrl) {
        this.extraUrl = extraUrl;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public void setIsOffline(int isOffline) {
        this.isOffline = isOffline;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setCheckLogin(int checkLogin) {
        this.checkLogin = checkLogin;
    }

    public void setShowCloseBtnOnForwardPage(int showCloseBtnOnForwardPage) {
        this.showCloseBtnOnForwardPage = showCloseBtnOnForwardPage;
    }

    public void setShowBackBtnOnFrontPage(int showBackBtnOnFrontPage) {
        this.showBackBtnOnFrontPage = showBackBtnOnFrontPage;
    }

    public void setShowWebHomeBtn(int showWebHomeBtn) {
        this.showWebHomeBtn = showWebHomeBtn;
    }

    public void setSystemBtnCanBack(int systemBtnCanBack) {
        this.systemBtnCanBack = systemBtnCanBack;
    }

    public void setCanPull(boolean canPull) {
        this.canPull = canPull;
    }

    /**
     * canLandscape is read through this is-style getter. canPull has a setter but no getter in
     * this class.
     */
    public boolean isCanLandscape() {
        return canLandscape;
    }

    public void setCanLandscape(boolean canLandscape) {
        this.canLandscape = canLandscape;
    }
}
