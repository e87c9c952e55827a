/*
 * Keeps per-user records as files under a users folder on external storage. A login record named
 * user_c sits in the users root, and a detail record named <username>_c sits in each user's own
 * folder. The login record's username field decides the current folder and user name, unless
 * setUseCustomDir(true) and setCustomDir switch them to a custom folder name. The last results are
 * kept in static fields that saveLoginInfo and logout reset, shared by every caller in the
 * process. Detail lookups read the whole JSON record and pick one field, and some pass fields on
 * to Security.
 */
package com.elnoren.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/*****
 * UserFileStore
 * <p>
 * 用户文件夹相关操作（各种文件存取）
 *
 */

public class UserFileStore {
    /**
     * Folder name used under the users root when useCustomDir is set; ignored while null or empty.
     */
    private static String customDir;
    /**
     * When true, getCurrentDir and getCurrentUsername use customDir and never read the login
     * record.
     */
    private static boolean useCustomDir = false;
    /**
     * Last value computed by getCurrentUsername; reset to null by saveLoginInfo and logout.
     */
    private static String currentUser = null;
    /**
     * Last folder computed by getCurrentDir. It is returned unchanged when a custom folder is
     * requested but customDir is empty.
     */
    private static String currentDir;
    /**
     * File name of the login record in the users root, separate from the per-user <username>_c
     * files.
     */
    public final static String userCacheName = "user_c";

    /**
     * 保存用户详细信息
     *
     * @param username 用户名
     * @param info     用户信息（json格式的字符）
     * @return 0 表示成功 -1 表示失败
     */
    public static int saveUserInfo(String username, String info) {
        // A null argument gives -1 without touching disk. getUserDir creates the user's folder if
        // needed, and any old record is deleted before the new one is written.
        if (username != null && info != null) {
            String userFileDir = getUserDir(username);
            File f = new File(userFileDir + "/" + username + "_c");
            if (f.exists()) {
                f.delete();
            }

            // writeFile returns -1 or -2 on failure, and both map to -1 here.
            if (writeFile(f, info) != 0) {
                return -1;
            }
            return 0;
        }
        return -1;
    }

    /**
     * 设置是否使用自定义目录
     *
     * @param flag 是否使用
     */
    public static void setUseCustomDir(boolean flag) {
        useCustomDir = flag;
    }

    /**
     * 设置自定义目录
     *
     * @param customDir 设置目录名称
     */
    public static void setCustomDir(String customDir) {
        UserFileStore.customDir = customDir;
    }

    /**
     * 保存用户登录信息
     *
     * @param username 用户名
     * @param info     用户信息(json格式的字符)
     * @return 0 表示成功 -1 表示失败
     */
    public static int saveLoginInfo(String username, String info) {
        if (username != null && info != null) {
            // Clears the cached folder and user name before the new login record is written.
            currentDir = null;
            currentUser = null;
            String userFileDir = getUsersRootDir();
            File f = new File(userFileDir + "/" + userCacheName);
            if (f == null || f.exists() == false) {
            }
            // 如果存在此文件，删除。
            else {
                f.delete();
            }

            if (writeFile(f, info) != 0) {
                return -1;
            }
            return 0;
        }
        return -1;
    }

    /**
     * 读取登录信息
     *
     * @return 返回登录信息字符串
     */
    public static String loadLoginInfo() {
        // A missing file or a read error gives null; the error is only printed.
        File f = new File(getUsersRootDir() + "/" + userCacheName);
        if (f != null && f.exists()) {
            try {
                return readFile(f.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取公共下载目录
     *
     * @return 返回没登录之前的路径
     */
    public static String getPublicDir() {
        // Creates users-root/public on first use and returns its absolute path; getCurrentDir also
        // uses this folder when no one is logged in.
        File f = new File(getUsersRootDir() + "/" + "public");
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }

    /**
     * 获取下载目录
     *
     * @return 返回当前下载的路径
     */
    public static String getCurrentDir() {
        // Recomputes on every call and creates the chosen folder if it is missing.
        String usersDir = getUsersRootDir();
        // 优先使用自定义目录
        if (useCustomDir) {
            // With useCustomDir set but customDir null or empty, currentDir is not updated, and
            // the previous value is returned, which is null after saveLoginInfo or logout.
            if (customDir != null && customDir.length() > 0) {
                File dir = new File(usersDir + "/" + customDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                currentDir = dir.getAbsolutePath();
            }
        }
        // 没登陆，则使用public
        else {
            // public is created and chosen first, then replaced by users-root/<username> when the
            // login record has a non-empty username field. For example, {"username":"reader1"}
            // gives users-root/reader1.
            String info = loadLoginInfo();
            File dir = new File(usersDir + "/" + "public");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            currentDir = dir.getAbsolutePath();

            if (info != null && info.length() > 0) {
                String username = getJsonValue(info, "username");
                if (username != null && username.length() > 0) {
                    dir = new File(usersDir + "/" + username);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    currentDir = dir.getAbsolutePath();
                }
            }
        }
        return currentDir;
    }

    /**
     * 获取当前用户名称（也是文件夹名称）
     *
     * @return 如果自定义目录就返回自定义目录名称，如果已经登陆就返回用户名称，否则为为登陆
     */
    public static String getCurrentUsername() {
        // Custom mode returns customDir, or the previous currentUser if customDir is empty.
        // Otherwise the result is unRegister unless the login record has a non-empty username.
        if (useCustomDir) {
            if (customDir != null && customDir.length() > 0) {
                currentUser = customDir;
            }
        } else {
            currentUser = "unRegister";
            String info = loadLoginInfo();
            if (info != null && info.length() > 0) {
                String username = getJsonValue(info, "username");
                if (username != null && username.length() > 0) {
                    currentUser = username;
                }
            }
        }
        return currentUser;
    }

    /**
     * 退出登陆
     *
     * @return 返回是否退出
     */
    public static int logout() {
        // 获取用户登陆记录文件
        File f = new File(getUsersRootDir() + "/" + userCacheName);
        // Once the login record is deleted, later non-custom lookups fall back to the public
        // folder and unRegister. The result is always 0.
        if (f != null && f.exists()) {
            f.delete();
        }

        currentDir = null;
        currentUser = null;

        return 0;
    }

    /**
     * 获取ID用code加密后的加密字符
     *
     * @param username 用户名
     * @param code     code字符
     * @return 返回UID
     */
    public static String getUid(String username, String code) {
        // Reads the user's detail record and passes its regcode, with code parsed as an int, to
        // Security.BindingInfo. The reply is parsed as query parameters and its first uid value is
        // returned. A missing record or a read error gives null, and a non-numeric code throws
        // NumberFormatException.
        String userFileDir = getUserDir(username);
        File f = new File(userFileDir + "/" + username + "_c");
        if (f.exists() == false) {
            return null;
        }

        String rel = null;
        try {
            rel = readFile(f.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (rel != null) {
            String regcode = getJsonValue(rel, "regcode");
            Security sec = new Security();
            rel = sec.BindingInfo(regcode, Integer.parseInt(code));

            QueryParams qp = new QueryParams();
            qp.parseQuery(rel);
            return qp.getFirstValue("uid");
        }

        return null;
    }

    /**
     * 获取用户名称
     *
     * @param username 用户名
     * @return 用户名
     */
    public static String getUsername(String username, String code) {
        // Returns the record's username field, or an empty string when the record parses but lacks
        // it, because getJsonValue uses optString.
        String userFileDir = getUserDir(username);
        File f = new File(userFileDir + "/" + username + "_c");
        if (f.exists() == false) {
            return null;
        }

        String rel = null;
        try {
            rel = readFile(f.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (rel != null) {
            return getJsonValue(rel, "username");
        }

        return null;
    }

    /**
     * 获取lib信息lib（用Code进行解码）
     *
     * @param username 用户名
     * @param code     Code字符
     * @return 返回lib信息lib
     */
    public static String getLibInfo(String username, String code) {
        // Passes the record's libinfo and username fields, with code as a string, to
        // Security.UlibInfo and returns its result.
        String userFileDir = getUserDir(username);
        File f = new File(userFileDir + "/" + username + "_c");
        if (f.exists() == false) {
            return null;
        }

        String rel = null;
        try {
            rel = readFile(f.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (rel != null) {
            String libinfo = getJsonValue(rel, "libinfo");
            String loginname = getJsonValue(rel, "username");
            Security sec = new Security();
            rel = sec.UlibInfo(libinfo, loginname, code);
            return rel;
        }

        return null;
    }

    /**
     * 获取注册信息
     *
     * @param username 用户名
     * @return 返回注册码
     */
    public static String getRegCode(String username, String code) {
        // Returns the stored regcode field as is: empty when it is absent, null when the record is
        // missing or unreadable.
        String userFileDir = getUserDir(username);
        File f = new File(userFileDir + "/" + username + "_c");
        if (f.exists() == false) {
            return null;
        }

        String rel = null;
        try {
            rel = readFile(f.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (rel != null) {
            return getJsonValue(rel, "regcode");
        }

        return null;
    }

    /**
     * 获取绑定信息
     *
     * @param username 用户名
     * @param type     类型
     * @return 返回Bind Info
     */
    public static String getBindingInfo(String username, String type) {
        // Same steps as getUid up to the Security.BindingInfo call, but returns that result
        // directly; type must be numeric text, or parseInt throws.
        String userFileDir = getUserDir(username);
        File f = new File(userFileDir + "/" + username + "_c");
        if (f.exists() == false) {
            return null;
        }

        String rel = null;
        try {
            rel = readFile(f.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (rel != null) {
            String regcode = getJsonValue(rel, "regcode");
            Security sec = new Security();
            return sec.BindingInfo(regcode, Integer.parseInt(type));
        }
        return null;
    }

    /**
     * 获取用户文件夹
     *
     * @param username 用户名
     * @return 用户文件夹
     */
    private static String getUserDir(String username) {
        // Makes sure users-root exists with mkdirs, then creates the user folder with a single
        // mkdir, which works because its parent now exists. Failures of either call are ignored,
        // and the path is returned regardless.
        String sdDir = Environment.getExternalStorageDirectory() + "/";
        String userRootDir = sdDir + "ssreader/Users/";
        File f = new File(userRootDir);
        if (f == null || f.exists() == false) {
            f.mkdirs();
        }

        userRootDir += username + "/";
        f = new File(userRootDir);
        if (f == null || f.exists() == false) {
            f.mkdir();
        }
        return f.getAbsolutePath();
    }

    /**
     * 获取用户根目录
     *
     * @return 用户根目录
     */
    public static String getUsersRootDir() {
        // Creates the folder tree if it is missing and returns the absolute path without a
        // trailing slash, which is why callers add "/".
        String sdDir = Environment.getExternalStorageDirectory() + "/";
        String userRootDir = sdDir + "ssreader/Users/";
        File f = new File(userRootDir);
        if (f == null || f.exists() == false) {
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }

    /**
     * 写文件
     *
     * @param f       文件
     * @param content 内容
     * @return 是否执行写文件成功
     */
    private static int writeFile(File f, String content) {

        // Returns 0 on success, -1 for a null file and -2 when opening or writing throws. Content
        // is encoded with the platform default charset, the same one readFile decodes with.
        if (f == null) {
            return -1;
        }

        FileOutputStream fo = null;
        try {
            fo = new FileOutputStream(f);
            fo.write(content.getBytes());
            fo.close();
            fo = null;
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            if (fo != null) {
                try {
                    fo.close();
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
            }
            return -2;
        }
    }


    /**
     * 读取文件内容
     *
     * @param path 文件路径
     * @return 读到内容
     * @throws Exception 异常
     */
    public static String readFile(String path) throws Exception {
        // Decodes with the platform default charset, and the stream is closed in finally even if
        // reading throws.
        FileInputStream inStream = new FileInputStream(path);
        try {
            byte[] data = readStream(inStream);
            return new String(data);
        } finally {
            inStream.close();
        }
    }

    /**
     * 读流
     *
     * @param inStream 读流
     * @return 读到字符
     * @throws Exception 异常
     */
    private static byte[] readStream(FileInputStream inStream) throws Exception {
        // Copies in 1024-byte chunks until read returns -1. The stream is closed here as well, and
        // the second close in readFile has no effect on a closed FileInputStream.
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }


    /**
     * 从json中取出某个key的值
     *
     * @param jsonStr jsonStr对象
     * @param key     要得到节点
     * @return 返回该节点名称的值
     */
    private static String getJsonValue(String jsonStr, String key) {
        JSONObject jsonObj;
        try {
            // Text that is not a JSON object gives null, and a missing key gives an empty string
            // through optString, which is why callers check the length before use.
            jsonObj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObj.optString(key);
    }


    /**
     * 删除登录信息
     */
    public static void deleteLoginInfo() {
        // 获取用户登陆记录文件
        File f = new File(getUsersRootDir() + "/" + userCacheName);
        // Removes the same file as logout but leaves the cached folder and user name as they are.
        if (f.exists()) {
            f.delete();
        }
    }
}
