/*
 * Holds the form of a forward to groups as a plain bean, with one getter and setter per field.
 * ForwardActivity fills only content, sourceInfo and destinationInfo, then hands the form to
 * GroupFormSubmitter.submit, so title, images and remind stay null or 0 on that path.
 */
package com.elnoren.mobile.forward;

import com.gartetor.common.ImageItem;

import java.util.List;

/**
 * The form of a forward to groups: title, text, images, what is forwarded, the destination groups,
 * and whether the members are reminded.
 */
public class FormParams4Group {

    private String title;
    private String content;
    private List<ImageItem> images;
    private SourceData sourceInfo;
    /**
     * Built in ForwardActivity with type 1, the source type of the forwarded item, and one
     * SourceCircle per picked group, each carrying its own random UUID.
     */
    private DestinationInfo4Group destinationInfo;
    /**
     * An int flag for reminding members; ForwardActivity never sets it, so its forms keep 0.
     */
    private int remind;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<ImageItem> getImages() {
        return images;
    }

    public void setImages(List<ImageItem> images) {
        this.images = images;
    }

    public SourceData getSourceInfo() {
        return sourceInfo;
    }

    public void setSourceInfo(SourceData sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public DestinationInfo4Group getDestinationInfo() {
        return destinationInfo;
    }

    public void setDestinationInfo(DestinationInfo4Group destinationInfo) {
        this.destinationInfo = destinationInfo;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }
}
