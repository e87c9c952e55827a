/*
 * Builds the image and cache directory paths under the external storage root from the shared
 * appDirName, and carries two availability flags that start false and are not changed in this
 * class.
 */
package com.elnoren.email.config;

import android.os.Environment;

public class AppStorage {

    public static String appDirName = "elnoren";

    private String configName = "SysConfig";

    public boolean enabled = false;// sd卡是否存在或授权可用

    public boolean ready = false;// sd卡初始化是否完成，比如存储目录创建、配置文件加载成功

    /** 存放缓存图片的目录 **/
    public static String getImageDir() {
        return Environment.getExternalStorageDirectory() + "/" + appDirName
                + "/image/";
    }

    /** 存放各种缓存的目录 **/
    public static String getCacheDir() {
        return Environment.getExternalStorageDirectory() + "/" + appDirName
                + "/cache/";
    }

}
