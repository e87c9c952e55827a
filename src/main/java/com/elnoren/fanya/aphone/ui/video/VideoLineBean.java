/*
 * Serializable holder for one video line: its name, address and resolution text, plus numeric
 * network type and clarity, all set through setters.
 */
package com.elnoren.fanya.aphone.ui.video;

import java.io.Serializable;

public class VideoLineBean implements Serializable {
    /**
     * A fixed serialVersionUID lets stored or passed instances deserialize as long as this value
     * stays the same.
     */
    private static final long serialVersionUID = -2785348703280024924L;

    private String line;
    private String px;         // 分辨率
    private String lineName;        // 线路名称
    private String lineUrl;         // 存放线路地址

    private int networkType;        // 网络类型


    private int resolution;           // 清晰度

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getPx() {
        return px;
    }

    public void setPx(String px) {
        this.px = px;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getLineUrl() {
        return lineUrl;
    }

    public void setLineUrl(String lineUrl) {
        // Removes every single quote from the address, so 'a.m3u8' with quotes becomes a.m3u8; a
        // null address is stored as null.
        this.lineUrl = lineUrl == null ? lineUrl : lineUrl.replaceAll("\'", "");
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }
}
