/*
 * Models a menu entry read from JSON, with optional nested children, and loads its icon bitmap.
 * parseJson and parseObject fill the fields, using defaults for missing keys and recursing into a
 * "children" array. loadBitmap looks for a cache file at the path CachePaths gives for the icon
 * string and decodes it. When that fails, downloadIcon fetches the image through ImageLoader2 and
 * saves it to the same file, so the next call finds it locally. Either way the result reaches the
 * BitmapCallback.
 */
package com.elnoren.mobile.webapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.ImageLoadListener;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuItem {

    private int index;
    private String icon;
    private String menu;
    private String option;
    private int width;
    private int height;

    /**
     * Read from the "show" key, 0 when it is missing.
     */
    private int show;

    /**
     * Stays null when the JSON has no "children" array or an empty one, so callers must check for
     * null rather than for an empty list.
     */
    private List<MenuItem> children;

    /**
     * Protected, so outside code gets instances through parseJson or parseObject.
     */
    protected  MenuItem(){
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Every item holds the shared ImageLoader2 instance.
     */
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();

    /**
     * Returns the bitmap and calls the callback immediately when the cache file decodes. Returns
     * null when a download has been started, in which case the callback fires later. Also returns
     * null with no callback when the icon or its cache path is blank.
     */
    public Bitmap loadBitmap(final BitmapCallback callback) {
        if (StringUtils3.isBlank(icon)){
            return null;
        }
        String iconPath = CachePaths.getDecodedImagePath(icon);
        if (StringUtils3.isBlank(iconPath)){
            return null;
        }
        final File iconFile = new File(iconPath);
        File iconDir = iconFile.getParentFile();
        // Creates the parent directory first, so saving a downloaded icon into it can succeed.
        if(!iconDir.isDirectory()){
            iconDir.mkdirs();
        }
        if(iconFile.isFile()){
            Bitmap iconBitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
            // A file that does not decode is deleted. The download can then write a fresh copy,
            // and the bad file is not decoded again.
            if(iconBitmap != null){
                callback.onLoaded(iconBitmap);
                return iconBitmap;
            }else{
                iconFile.delete();
            }
        }
        // The callback fires only after the download completes. The method's own result here is
        // null.
        downloadIcon(icon,iconFile,callback);
        return null;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getMenu() {
        return menu;
    }

    public String getOption() {
        return option;
    }

    public List<MenuItem> getChildren() {
        return children;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Invalid JSON is logged and gives null. Valid JSON always gives an item, since parseObject
     * never returns null.
     */
    public static MenuItem parseJson(String jsonVal) {
        MenuItem page = null;
        try {
            JSONObject json = new JSONObject(jsonVal);
            page=parseObject(json);
        } catch (JSONException e) {
            Log.w("cx", "fromJson error!", e);
        }
        return page;
    }
    /**
     * Missing string keys become "" through optString, and show and index become 0. Width defaults
     * to 40 and height to 25.
     */
    public static MenuItem parseObject(JSONObject json)  {
        MenuItem item = new MenuItem();
        try {
            item.icon=json.optString("icon");
            item.menu=json.optString("menu");
            item.option=json.optString("option");
            item.show=json.optInt("show");
            item.index=json.optInt("index");
            item.width=json.optInt("width",40);
            item.height=json.optInt("height",25);
            JSONArray childrenJson=json.optJSONArray("children");
            // The children list is created only for a non-empty array.
            if(childrenJson!=null&&childrenJson.length()>0){
                item.children = new ArrayList<MenuItem>();
                for(int i=0;i<childrenJson.length();i++){
                    // getJSONObject throws for an element that is not an object. The catch below
                    // then stops the loop, and the item keeps the fields and children read so far.
                    MenuItem child = parseObject(childrenJson.getJSONObject(i));
                    if(child !=null){
                        item.children.add(child);
                    }
                }
            }
        } catch (JSONException e) {
            Log.w("cx", "fromJson error!", e);
        }
        return item;
    }

    /**
     * The callback runs before the bitmap is saved to iconFile. If the loader reports a null
     * image, the callback is never called and nothing is saved.
     */
    public void downloadIcon(String url, final File iconFile,final BitmapCallback callback) {
        imageLoader.loadImage(url,new ImageLoadListener(){
            @Override
            public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                if(loadedImage!=null){
                    callback.onLoaded(loadedImage);
                    ActivityUtils.saveBitmap(loadedImage, iconFile.getAbsolutePath());
                }
            }
        });
    }
}
