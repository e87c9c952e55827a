/*
 * Holds mutable static settings for the scholarship module: items per page, a default site,
 * switches for caching, logging and display features, and index orders for search tabs and sort
 * choices.
 */
package com.gartetor.scholarship;

public class ScholarshipConfig {

    public static int pageSize = 6;//单页加载条目数
    public static String defaultSite;//默认站点
    public static boolean cacheEnabled = false;

    public static boolean logEnabled = false;
    public static boolean showCover = true;
    public static boolean showRating = true;
    public static boolean showComments = true;
    public static boolean showDownload = true;

    //书籍以及期刊模块搜索分类
    public static int[] tabIndexes = new int[]{
            0, 1, 2, 3, 4, 5
    };

    //书籍以及期刊模块的搜索排序
    public static int[] sortOrder = new int[]{
            0, 1, 2, 3, 4, 5
    };
    
}
