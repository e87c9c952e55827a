/*
 * Turns each user action into a statistics event. Every public event method calls sendStat, which
 * does nothing unless AppConstants.statEnabled is true and the static proxy class has been set. Of
 * sendStat's arguments, only the method name reaches the proxy. That name is passed through
 * sendToProxy to invokeMethod, which calls the public method of that name that takes one Context
 * on the proxy class. The name is either fixed, null, or taken from the stack by
 * getCurrentMethodName.
 */
package com.elnoren.util;

import android.content.Context;
import android.util.Log;

import com.elnoren.core.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 统计代理类。
 */
public class StatWrapper {

    private static final String TAG = "StatWrapper";

    /**
     * Class whose methods receive the events. While it is null, sendStat returns without doing
     * anything.
     */
    public static Class<?> proxy;// 拓展点。

    /**
     * 拓展入口，目前方法体为空。
     * 
     * @param context
     */
    public static void init(Context context) {
        if (!AppConstants.statEnabled)
            return;
    }

    /**
     * 拓展入口，目前方法体为空。
     * 
     * @param context
     */
    public static void initSecondary(Context context) {
        if (!AppConstants.statEnabled)
            return;
    }

    /**
     * String.format template: one integer productId, then the appid, funName and info strings, in
     * that order.
     */
    public static String statUrl = "http://stats.example/tong.jsp?productId=%d&appid=%s&funName=%s&info=%s";

    /**
     * 统计开启且代理已设置时，通过代理调用 currentMethodName 指定的方法。
     * 
     * @param context
     * @param methodName
     * @param productName
     * @param productId
     * @param currentMethodName
     */
    private static void sendStat(Context context, String methodName, String productName, int productId,
            String currentMethodName) {
        // Checking the flag first means a set proxy still receives nothing while statistics are
        // disabled.
        if (!AppConstants.statEnabled)
            return;
        if (proxy != null) {
            sendToProxy(context, currentMethodName);
        }
    }

    /* ---------------------------------------------------- */

    // 打开别人共享的标注。
    public static void openSharedAnnotation(Context context) {
        // This event and the others passing null for the method name send only the event id and
        // label to sendStat, and neither of those is forwarded to the proxy.
        sendStat(context, "opensharedanno", "打开别人共享的标注", 1, null);
    }

    // 共享标注
    public static void shareAnnotation(Context context) {
        sendStat(context, "shareanno", "共享标注", 1, null);
    }

    // 从外部书源下载图书。
    public static void downloadBookFromOpds(Context context) {
        sendStat(context, "opdsdownloadbook", "从外部书源下载图书", 1, null);
    }

    // 添加外部书源。
    public static void addOpds(Context context) {
        sendStat(context, "addopds", "添加外部书源", 1, null);
    }

    // 划词搜索。
    public static void annoSearch(Context context) {
        sendStat(context, "annosearch", "划词搜索", 1, null);
    }

    // 拷贝文字。
    public static void copyText(Context context) {
        sendStat(context, "copytext", "拷贝文字", 1, null);
    }

    // 设置云服务
    public static void configCloud(Context context) {
        sendStat(context, "configccloud", "设置云服务", 1, null);
    }

    // 搜索本地书库
    public static void searchLocalLibrary(Context context) {
        sendStat(context, "searchlocallibrary", "搜索本地书库", 1, null);
    }

    // 搜索书架。
    public static void bookshelfSearch(Context context) {
        sendStat(context, "bookshelfsearch", "搜索书架", 1, null);
    }

    // 阅读txt图书
    public static void readTxt(Context context) {
        sendStat(context, "readtxt", "阅读txt图书", 1, null);
    }

    // 阅读pdf图书
    public static void readPdf(Context context) {
        sendStat(context, "readpdf", "阅读pdf图书", 1, null);
    }

    // 阅读pdg图书
    public static void readPdg(Context context) {
        sendStat(context, "readpdg", "阅读pdg-pdz图书", 1, null);
    }

    // 阅读epub图书
    public static void readEpub(Context context) {
        sendStat(context, "readepub", "阅读epub图书", 1, null);
    }

    // 导入图书。
    public static void importBook(Context context) {
        sendStat(context, "importbook", "导入图书", 1, null);
    }

    // 书架手动排序
    public static void editSort(Context context) {
        sendStat(context, "editsort", "书架手动排序", 1, null);
    }

    // 应用自动更新
    public static void appUpdate(Context context) {
        sendStat(context, "appupdate", "应用自动更新", 1, null);
    }

    // 删除图书
    public static void editDelete(Context context) {
        sendStat(context, "editdelete", "删除图书", 1, null);
    }

    // 移动分类
    public static void editMove(Context context) {
        sendStat(context, "editmove", "移动分类", 1, null);
    }

    // 移动分类
    public static void editMoveCategory(Context context) {
        // Passes exactly the same arguments as editMove, so the two calls are indistinguishable
        // downstream.
        sendStat(context, "editmove", "移动分类", 1, null);
    }

    // 添加分类
    public static void addCategory(Context context) {
        sendStat(context, "addcategory", "书架添加分类", 1, null);
    }

    // 最近阅读
    public static void recent(Context context) {
        sendStat(context, "recent", "最近阅读", 1, null);
    }

    // 调整亮度
    public static void brightness(Context context) {
        // The proxy method name is fixed here instead of being read from the stack, so the proxy
        // must have a public onBrightness(Context).
        sendStat(context, "brightness", "调整亮度", 1, "onBrightness");
    }

    // 添加书签
    public static void bookmark(Context context) {
        // getCurrentMethodName finds its own stack frame and returns the name of the frame above
        // it, so this call asks the proxy to invoke a method with this method's name.
        sendStat(context, "bookmark", "添加书签", 1, getCurrentMethodName());
    }

    // 使用书签定位
    public static void useBookmark(Context context) {
        // Through getCurrentMethodName, the proxy is asked for a public useBookmark(Context).
        // Renaming this method renames the call the proxy must provide, and the same holds for
        // each annotation event below.
        sendStat(context, "usebookmark", "使用书签定位", 1, getCurrentMethodName());
    }

    // 使用标注列表
    public static void annoList(Context context) {
        sendStat(context, "annolist", "使用标注列表", 1, getCurrentMethodName());
    }

    // 标注选线宽
    public static void annoChangeLine(Context context) {
        sendStat(context, "annochangeline", "标注选线宽", 1, getCurrentMethodName());
    }

    // 标注选颜色
    public static void annoChangeColor(Context context) {
        sendStat(context, "annochangecolor", "标注选颜色", 1, getCurrentMethodName());
    }

    // 标注超链接
    public static void annoHlink(Context context) {
        sendStat(context, "annohlink", "标注超链接", 1, getCurrentMethodName());
    }

    // 标注高亮区域
    public static void annoHighlight(Context context) {
        sendStat(context, "annohighlight", "标注高亮区域", 1, getCurrentMethodName());// highlight
    }

    // 标注高亮
    public static void annoBrush(Context context) {
        sendStat(context, "annobrush", "标注高亮", 1, getCurrentMethodName());// brush
    }

    // 标注自由线
    public static void annoLiberalLine(Context context) {
        sendStat(context, "annoliberaline", "标注自由线", 1, getCurrentMethodName());// liberaline
    }

    // 标注直线
    public static void annoLine(Context context) {
        sendStat(context, "annoline", "标注直线", 1, getCurrentMethodName());// line
    }

    // 使用批注
    public static void annoNote(Context context) {
        sendStat(context, "annonote", "使用批注", 1, getCurrentMethodName());// note
    }

    // 图书目次跳转
    public static void contents(Context context) {
        // The fixed name means the proxy must provide onBookContents(Context).
        sendStat(context, "contents", "图书目次跳转", 1, "onBookContents");
    }

    /* ---------------------------------------------------- */
    // 阅读排行
    public static void topRead(Context context) {
        // These online events also pass null, like the bookshelf events above.
        sendStat(context, "topread", "阅读排行", 1, null);
    }

    // 分类浏览
    public static void browse(Context context) {
        sendStat(context, "browse", "分类浏览", 1, null);
    }

    // 下载
    public static void download(Context context) {
        sendStat(context, "download", "下载", 1, null);
    }

    // 在线阅读
    public static void onlineRead(Context context) {
        sendStat(context, "onlineread", "在线阅读", 1, null);
    }

    // 登录
    public static void login(Context context) {
        sendStat(context, "login", "登录", 1, null);
    }

    // 在线搜索
    public static void search(Context context) {
        sendStat(context, "search", "在线搜索", 1, null);
    }

    /* ---------------------------------------------------- */

    /**
     * 调用方法
     * 
     * @param classType
     * @param methodName
     * @param parameterTypes
     * @param args
     */
    private static void invokeMethod(Class<?> classType, String methodName, Class<?>[] parameterTypes,
            Object[] args) {
        try {
            // getMethod finds only public methods, including inherited ones, with exactly these
            // parameter types.
            Method method = classType.getMethod(methodName, parameterTypes);
            // The Class object is passed as the receiver, which reflection ignores only for static
            // methods. So proxy methods must be public static; an instance method would fail with
            // IllegalArgumentException.
            method.invoke(classType, args);

        } catch (NoSuchMethodException e) {
            // Each reflection failure, including an exception thrown inside the proxy method
            // (which arrives wrapped as InvocationTargetException), is only printed, so the event
            // call returns normally.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前调用的方法名
     * 
     * @return
     */
    private static String getCurrentMethodName() {
        StackTraceElement[] stack =
                Thread.currentThread().getStackTrace();
        int i = 0;
        int currentInt = -1;
        // Keeps the index of the last frame named getCurrentMethodName, and logs every frame at
        // error level on each call.
        for (StackTraceElement ste : stack) {
            Log.e(TAG, "curr******************************" + ste.getMethodName());
            if (ste.getMethodName().equals("getCurrentMethodName")) {
                currentInt = i;
            }
            i++;
        }
        String methonName = null;
        // If no such frame was found, currentInt stays -1 and null is returned.
        if (currentInt > 0) {
            StackTraceElement[] stack1 =
                    Thread.currentThread().getStackTrace();
            // The pre-increment moves from this method's frame to the one above it, the event
            // method that called it, such as "annoList". The index comes from the first trace, so
            // both traces must have the same depth.
            methonName = stack1[++currentInt].getMethodName();
            Log.e(TAG, "methonName******************************" + methonName);
        }
        return methonName;
    }

    /**
     * 由代理调用
     * 
     * @param context
     * @param methonName
     */
    private static void sendToProxy(Context context, String methonName) {
        if (proxy != null) {
            // An empty name skips the call.
            if (!StringUtil.isEmpty(methonName)) {
                invokeMethod(proxy, methonName, new Class[] {Context.class}, new Object[] {context});
            }
        } else {
            Log.e(TAG, "the proxy is null ");
        }
    }
}
