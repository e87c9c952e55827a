/*
 * Builds the request URLs for the bookrack and yunfile HTTP endpoints. Fixed addresses are public
 * static templates whose %s and %d slots callers fill. Each method fills its own template with
 * getHost(), which reads the server setting again on every call. host, DOCUMENT_LIST_URL and
 * DOCUMENT_URL are computed once, at class initialization, and keep the host configured at that
 * moment.
 */
package com.gartetor.bookstore;

import com.gartetor.util.NetworkUtils2;

public class ApiUrls {
	/**
	 * Must stay declared above DOCUMENT_LIST_URL and DOCUMENT_URL, because their initializers read
	 * it and static fields are set in textual order.
	 */
	public static String host = getHost();
	public static String recommendBooksUrl = "http://mc.m.library.example/apis/bookrack/recommendBooks.jspx";
	public static String hotBooksUrl = "http://mc.m.library.example/apis/bookrack/hotBooks.jspx";
	public static String epubBookCategoryUrl = "http://mc.m.library.example/apis/bookrack/epubBookCategory.jspx?bookType=%s";//分类
	public static String epubBookCateSearchUrl = "http://mc.m.library.example/apis/bookrack/epubBookCateSearch.jspx?bookType=%s";//分类查看更多
	/**
	 * Starts with & so it can only extend a template that already has a query string; its slots
	 * take the category and the page.
	 */
	public static String categoryPageSuffix = "&category=%s&page=%d";
	public static String epubBookSearchUrl = "http://mc.m.library.example/apis/bookrack/epubBookSearch.jspx?bookType=%s";
	public static String keywordPageSuffix = "&kw=%s&page=%d";
	public static String seriesBooksUrl = "http://mc.m.library.example/apis/bookrack/seriesBooks.jspx?seriesId=%d&page=%d";
	public static String hotBooksByCataUrl = "http://mc.m.library.example/apis/bookrack/hotBooks.jspx?cataId=%d&page=%d";
	/**
	 * Fixed at class load: unlike the methods below, a later change to the server setting does not
	 * reach these two URLs.
	 */
	public static String DOCUMENT_LIST_URL = "http://" + host + "/apis/bookrack/documentList.jspx";
	public static String DOCUMENT_URL = "http://" + host + "/apis/bookrack/document.jspx";
	
	public static String hotYunFileListUrl(int page,int pageSize){
		String url = "http://%s/apis/yunfile/hotYunFileList.jspx?page=%d&pageSize=%d";
		return format(url, getHost(),page,pageSize);
	}
	
	public static String yunResourceListUrl(String fid, String rid,String sw,int page,int pageSize){
		String url = "http://%s/apis/yunfile/yunResourceList.jspx?fid=%s&rid=%s&sw=%s&page=%d&pageSize=%d";
		// Only sw goes through NetworkUtils2.encode; fid and rid are placed into the query as
		// given.
		return format(url, getHost(),fid,rid,NetworkUtils2.encode(sw),page,pageSize);
	}
	
	public static String iYunResourceListUrl(String id, String sw,int page,int pageSize){
		String url = "http://%s/apis/yunfile/iYunResourceList.jspx?id=%s&sw=%s&page=%d&pageSize=%d";
		return format(url, getHost(),id,NetworkUtils2.encode(sw),page,pageSize);
	}
	
	public static String yunFileOpenUrl(String name){
		String url = "http://%s/apis/yunfile/iYunFileOpen.jspx?name=%s";
		return format(url, getHost(),NetworkUtils2.encode(name));
	}
	
	public static String yunFileCloseUrl(){
		String url = "http://%s/apis/yunfile/iYunFileClose.jspx";
		return format(url, getHost());
	}
	
	public static String yunFileStateUrl(){
		String url = "http://%s/apis/yunfile/iYunFileState.jspx";
		return format(url, getHost());
	}
	
	public static String deleteFilesUrl(String id){
		String url = "http://%s/apis/yunfile/iDeleteFiles.jspx?id=%s";
		return format(url, getHost(),id);
	}
	
	public static String yunCrcsStateUrl(){
		String url = "http://%s/apis/yunfile/yunCrcsState.jspx";
		return format(url, getHost());
	}
	
	public static String uploadFilesUrl(){
		String url = "http://%s/apis/yunfile/iUploadFiles.jspx";
		return format(url, getHost());
	}
	
	public static String yunSearchUrl(String sw,int type,int page,int pageSize){
		String url = "http://%s/apis/yunfile/yunSearch.jspx?sw=%s&type=%d&page=%d&pageSize=%d";
		return format(url, getHost(),NetworkUtils2.encode(sw),type,page,pageSize);
	}
	
	/** Host (and port) of the one server setting, {@link com.elnoren.mobile.ApiUrls#getServer()}. */
	public static String getHost(){
		return com.elnoren.mobile.ApiUrls.getServer().replaceFirst("^[a-z]+://", "");
	}
	
	/**
	 * A template with more slots than args throws MissingFormatArgumentException, and a %d given a
	 * String throws IllegalFormatConversionException.
	 */
	private static String format(String format,Object... args){
		return String.format(format,args);
	}
}
