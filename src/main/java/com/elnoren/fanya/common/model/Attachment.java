/*
 * Shared resource attachment bean whose getType classifies the file by its extension field,
 * checked against a static video list and fixed names.
 */
package com.elnoren.fanya.common.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Model class
 *
 * 课程、班级、课节 等之间共享的资料。
 */
public class Attachment extends BaseGearBean implements Serializable {

    public enum AttachmentType {
        VIDEO, AUDIO, WORD, PPT, PDF, IMAGE, RAR, OTHER
    }

    /**
     * Lower-case extensions counted as video; getType lowercases the extension before checking
     * this list, so "MP4" matches.
     */
    public static List<String> video = Arrays.asList("rmvb", "3gp", "mpg", "mov", "wmv", "avi", "mkv", "mp4", "flv", "vob", "mpeg","f4v");
    public String objectid; // 资源id
    public String extension; // 文件后缀名
    public String title;
    public String description;
    public String creator;
    public String createTime;
    public String fileSize;
    public String downloadURL; // 下载地址
    public String knowledgeId;
    public String screenshot; // 视频截图
    public String http; // 视频地址
    public boolean playDirectly; // true不需要转码直接播

    /**
     * 资源类型，按文件后缀名判断
     */
    public AttachmentType getType() {
        // A null or empty extension gives OTHER before any string call is made on it.
        if (TextUtils.isEmpty(extension)) {
            return AttachmentType.OTHER;
        }
        // Video is tested first; the later checks use equalsIgnoreCase, and only the exact names
        // listed match, so "docx" or "jpeg" fall through to OTHER.
        if (video.contains(extension.toLowerCase())) {
            return AttachmentType.VIDEO;
        }
        if ("ppt".equalsIgnoreCase(extension)) {
            return AttachmentType.PPT;
        }
        if ("doc".equalsIgnoreCase(extension)) {
            return AttachmentType.WORD;
        }
        if ("pdf".equalsIgnoreCase(extension)) {
            return AttachmentType.PDF;
        }
        if ("mp3".equalsIgnoreCase(extension)) {
            return AttachmentType.AUDIO;
        }
        if ("rar".equalsIgnoreCase(extension) || "zip".equalsIgnoreCase(extension)) {
            return AttachmentType.RAR;
        }
        if ("png".equalsIgnoreCase(extension) || "jpg".equalsIgnoreCase(extension)) {
            return AttachmentType.IMAGE;
        }
        return AttachmentType.OTHER;
    }

}
