/*
 * Holds the form of a forward to notebooks as a plain bean, like the group form but without a
 * remind flag. ForwardActivity sets only content, sourceInfo and destinationInfo before passing it
 * to NotebookFormSubmitter.submit.
 */
package com.elnoren.mobile.forward;

import com.gartetor.common.ImageItem;

import java.util.List;

/**
 * The form of a forward to notebooks: title, text, images, what is forwarded and the destination
 * notebooks.
 */
public class FormParams4Notebook {

    private String title;
    private String content;
    private List<ImageItem> images;
    private SourceData sourceInfo;
    /**
     * Built in ForwardActivity with type 2, whose source_circles list holds one SourceNotebook per
     * picked notebook, each with that notebook's cid and a random UUID.
     */
    private DestinationInfo4NoteBook destinationInfo;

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

    public DestinationInfo4NoteBook getDestinationInfo() {
        return destinationInfo;
    }

    public void setDestinationInfo(DestinationInfo4NoteBook destinationInfo) {
        this.destinationInfo = destinationInfo;
    }
}
