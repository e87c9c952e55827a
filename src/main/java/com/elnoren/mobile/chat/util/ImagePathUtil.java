/*
 * Maps an image URL to a local file path in the SDK's image directory, using the text after the
 * last slash as the file name; a URL without a slash is used whole.
 */
package com.elnoren.mobile.chat.util;

import com.hyphenate.util.EMLog;
import com.hyphenate.util.PathUtil;

public class ImagePathUtil {


    /**
     * 根据url获取本地图片路径
     */
    public static String getImagePath2(String url) {
        String imagePath = url.substring(url.lastIndexOf("/") + 1, url.length());
        String localPath = PathUtil.getInstance().getImagePath() + "/" + imagePath;
        EMLog.d("msg", "image path:" + localPath);
        return localPath;
    }

    /**
     * 根据url获取本地缩略图路径
     */
    public static String getThumbImagePath(String url) {
        String thumb = url.substring(url.lastIndexOf("/") + 1, url.length());
        // Same name with a "th" prefix, so "a/b/c.jpg" gives "<image dir>/thc.jpg".
        String path = PathUtil.getInstance().getImagePath() + "/th" + thumb;
        EMLog.d("msg", "thum image path:" + path);
        return path;
    }
}
