/*
 * Holds one picture folder of the device: its id, its name, a count and the list of images in it.
 */
package com.elnoren.mobile.group;

import com.gartetor.common.ImageItem;

import java.util.ArrayList;

/**
 * One folder (bucket) of the device's pictures with its images.
 */
public class ImageBucket {

    private String bucketId;
    private String bucketName;
    /**
     * Kept separately from imageList and never derived from its size; it holds whatever setCount
     * was given.
     */
    private int count;
    private ArrayList<ImageItem> imageList;

    public ImageBucket() {
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<ImageItem> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<ImageItem> imageList) {
        // Stores the list passed in as it is, not a copy.
        this.imageList = imageList;
    }
}
