/*
 * Reads the device's external image store through a ContentResolver and groups images into
 * buckets, with each image's thumbnail path looked up by image id. init must run before any query
 * method, because it creates the resolver and both maps. getImageBuckets caches the grouping until
 * asked to refresh, getLatestImage returns the most recently modified image, and insertImage
 * registers a saved file in the store under a fixed bucket.
 */
package com.elnoren.mobile.group.dao;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.elnoren.mobile.group.ImageBucket;
import com.elnoren.util.AppConstants;
import com.gartetor.common.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageRepository {

    private ContentResolver contentResolver;
    private final String tag = getClass().getSimpleName();
    /**
     * Image id to thumbnail file path, refilled by loadThumbnails before each bucket load and each
     * getLatestImage call.
     */
    private HashMap<String, String> thumbnailPaths;
    //bucket id 和 imageBucket对应关系
    private LinkedHashMap<String, ImageBucket> imageBuckets;
    /**
     * Set after the first bucket load; getImageBuckets(false) rebuilds only while this is false.
     */
    private boolean loaded = false;


    public void init(Activity activity) {
        contentResolver = activity.getContentResolver();
        thumbnailPaths = new HashMap<String, String>();
        imageBuckets = new LinkedHashMap<String, ImageBucket>();
    }

    private void loadThumbnails() {

        String projection[] = {"", "", ""};

        Cursor c = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                null);
        readThumbnailCursor(c);
    }


    /**
     * Returns quietly on a null cursor and does nothing for an empty one; a later row for the same
     * image id overwrites the earlier entry in the map.
     */
    private void readThumbnailCursor(Cursor c) {
        if (c == null)
            return;

        if (c.moveToFirst()) {
            int _idColumn = c.getColumnIndex("");
            int image_idColumn = c.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int dataColumn = c.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            do {
                int id = c.getInt(_idColumn);
                int image_id = c.getInt(image_idColumn);
                String data = c.getString(dataColumn);
                thumbnailPaths.put("" + image_id, data);
            } while (c.moveToNext());
        }
    }

    /**
     * Rows come sorted by DATE_TAKEN ascending and the LinkedHashMap keeps insertion order, so
     * buckets are listed by their oldest image and each bucket's list runs oldest to newest.
     * Example: images taken at times 1, 2, 3 in buckets A, B, A give buckets A then B, with A
     * holding two images and a count of 2.
     */
    private void loadImageBuckets() {
        loadThumbnails();
        String projection[] = {"", "", "", "", "", "", "",
                "", ""};

        String orderBy = MediaStore.Images.Media.DATE_TAKEN + " asc";
        Cursor c = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                orderBy);
        if (c.moveToFirst()) {
            int _idColumn = c.getColumnIndexOrThrow("");
            int dataColumn = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int bucketDisplayNameColumn = c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketIdColumn = c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            int tTokenTimeColumn = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
            do {
                String imageId = c.getString(_idColumn);
                String imagePath = c.getString(dataColumn);
                String bucketName = c.getString(bucketDisplayNameColumn);
                String bucketId = c.getString(bucketIdColumn);
                long tokenTime = c.getLong(tTokenTimeColumn);
                // A bucket object is created the first time its id appears and reused for every
                // later image with that id.
                ImageBucket imageBucket = imageBuckets.get(bucketId);
                if (imageBucket == null) {
                    imageBucket = new ImageBucket();
                    imageBucket.setBucketId(bucketId);
                    imageBucket.setImageList(new ArrayList<ImageItem>());
                    imageBucket.setBucketName(bucketName);
                    imageBuckets.put(bucketId, imageBucket);
                }
                imageBucket.setCount(imageBucket.getCount() + 1);
                ImageItem imageItem = new ImageItem();
                imageItem.setImageId(imageId);
                imageItem.setImagePath(imagePath);
                // Null when the thumbnail table has no entry for this image.
                imageItem.setThumbnailPath(thumbnailPaths.get(imageId));
                // DATE_TAKEN is already in milliseconds, so unlike getLatestImage no scaling is
                // applied.
                imageItem.setTokenTime(tokenTime);
                imageBucket.getImageList().add(imageItem);
            } while (c.moveToNext());
        }
        loaded = true;
    }


    /**
     * Rebuilds when refresh is true or nothing has been loaded yet, otherwise reuses the cached
     * map. The returned list is new on each call, but the ImageBucket objects in it are the cached
     * ones, so changes made to them show up in later calls.
     */
    public List<ImageBucket> getImageBuckets(boolean refresh) {
        if (refresh || (!refresh && !loaded)) {
            imageBuckets.clear();
            loadImageBuckets();
        }

        if (imageBuckets == null) {
            imageBuckets = new LinkedHashMap<String, ImageBucket>();
            loadImageBuckets();
        }

        List<ImageBucket> tmpList = new ArrayList<ImageBucket>();
        Iterator<Map.Entry<String, ImageBucket>> itr = imageBuckets.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, ImageBucket> entry = itr.next();
            tmpList.add(entry.getValue());
        }
        return tmpList;
    }

    /**
     * Queries the whole image table sorted by DATE_MODIFIED then DATE_TAKEN, both descending, and
     * builds an item from the first row only. Returns null when the cursor is null or empty, and
     * refreshes thumbnailPaths as a side effect.
     */
    public ImageItem getLatestImage() {
        loadThumbnails();
        String projection[] = {"", "", "", "", "", "", "",
                "", ""};

        String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " desc" + "," +
                MediaStore.Images.Media.DATE_TAKEN + " desc";
        Cursor c = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                orderBy);
        ImageItem imageItem = null;
        if (c != null && c.moveToFirst()) {
            int _idColumn = c.getColumnIndexOrThrow("");
            int dataColumn = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The time stored on the item comes from DATE_MODIFIED, not DATE_TAKEN.
            int tTokenTimeColumn = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
            String imageId = c.getString(_idColumn);
            String imagePath = c.getString(dataColumn);
            long tokenTime = c.getLong(tTokenTimeColumn);
            imageItem = new ImageItem();
            imageItem.setImageId(imageId);
            imageItem.setImagePath(imagePath);
            imageItem.setThumbnailPath(thumbnailPaths.get(imageId));
            //秒转转换成毫秒
            imageItem.setTokenTime(tokenTime * 1000);
            return imageItem;
        }
        return imageItem;
    }


    String queryImagePath(String imageId) {
        Log.i(tag, "" + imageId);
        String[] projection = {"", ""};
        Cursor cursor = contentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        "" + imageId,
                        null,
                        null);
        String imagePath = null;
        if (cursor != null) {
            cursor.moveToFirst();
            imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        }
        return imagePath;
    }


    /**
     * 插入图片
     */
    public Uri insertImage(Context context, String title, String cropImagePath) {
        // Uses the passed context's resolver, so it works without init. The row gets the current
        // time in milliseconds as DATE_TAKEN, a JPEG MIME type, orientation 0 and cropImagePath as
        // its file path.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.Media.DATA, cropImagePath);
        String p = AppConstants.ROOT_PATH + "/topicimg/";
        // The bucket id is the decimal hashCode of the folder path string, and the name is its
        // last segment lowercased; File.getName drops the trailing slash, so the name is
        // "topicimg". The same path string always yields the same id, so every inserted image
        // lands in one bucket.
        String bucketId = "" + p.hashCode();
        String bucketName = new File(p).getName().toLowerCase();
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName);
        ContentResolver cr = context.getContentResolver();
        // Returns the new row's Uri, or null if the provider rejects the insert.
        return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }


    /**
     * Both maps are null-checked so this can run before init. loaded stays true, so a later
     * getImageBuckets(false) returns an empty list until a refresh is requested.
     */
    public void clear() {
        if (thumbnailPaths != null) {
            thumbnailPaths.clear();
        }

        if (imageBuckets != null) {
            imageBuckets.clear();
        }
    }
}
