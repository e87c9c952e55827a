/*
 * Models one book or document record as mostly public fields with getters and setters,
 * serializable and convertible to HTTP name-value pairs. exts, exts2 and mimeType are parallel
 * arrays indexed by the Book_Type_* constants. getBookType turns an extension into that index, and
 * getBookExt, getMimeType and getBookTypeName turn an index back. Type predicates such as isBook,
 * isDocument and isMsOffice test ranges or single values of bookType. Equality and hashing rest on
 * ssid alone.
 */
package com.elnoren.document;

import com.elnoren.core.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Book implements Serializable{
	
	/**
	 * A fixed serialization id. Changing it makes previously serialized Book objects fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -4819480154392137451L;
	
	/**
	 * Indexed by Book_Type_*. ".pdf" and ".txt" each appear twice, at 2 and 12 and at 4 and 13.
	 * Lookups stop at the first match, so an extension never resolves to 12 or 13, though those
	 * types still map back to ".pdf" and ".txt".
	 */
	public static final String [] exts = {".pdz",".epub",".pdf",".pdg",".txt",".pdzx",
		".doc",".xls",".ppt", ".docx",".xlsx",".pptx", ".pdf", ".txt", ".wps", ".mp4"};
	/**
	 * Keeps the same order as exts without the leading dot, so a bare "pdf" resolves to the same
	 * index, 2, as ".pdf".
	 */
	public static final String[] exts2 = new String[] { "pdz", "epub", "pdf",
			"pdg", "txt", "pdzx", "doc", "xls", "ppt", "docx", "xlsx", "pptx"
			, "pdf", "txt", "wps", "mp4"};
	public static final String[] mimeType = { "application/pdz",
			"text/*",
			"application/pdf",
			"application/pdg",
			"text/plain",
			"application/pdzx",
			"application/msword",
			"application/vnd.ms-excel",
			"application/vnd.ms-powerpoint",
			"application/vnd.openxmlformats-officedocument.wordprocessingml.document",
			"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
			"application/vnd.openxmlformats-officedocument.presentationml.presentation" ,
			"application/pdf",
			"text/plain",
			"application/vnd.ms-works" , "video/mp4"};

	/**
	 * Each value is the position of its type in exts, exts2 and mimeType. Renumbering a constant
	 * without moving the array entries breaks those lookups.
	 */
	public static final int Book_Type_Pdz = 0;
	public static final int Book_Type_Epub = 1;
	public static final int Book_Type_Pdf = 2;
	public static final int Book_Type_Pdg = 3;
	public static final int Book_Type_Txt = 4;
	public static final int Book_Type_Pdzx = 5;
	public static final int Book_Type_Doc = 6;
	public static final int Book_Type_Xls = 7;
	public static final int Book_Type_Ppt = 8;
	public static final int Book_Type_Docx = 9;
	public static final int Book_Type_Xlsx = 10;
	public static final int Book_Type_Pptx = 11;
	public static final int Book_Type_Doc_Pdf = 12;
	public static final int Book_Type_Doc_Txt = 13;
	public static final int Book_Type_Wps = 14;
	public static final int VIDEO_TYPE_MP4 = 15;//mp4视频文件

	public static final int BOOK_AUTO_STOPPED = 0;
	public static final int BOOK_FINISHED = 1;
	public static final int BOOK_USER_PAUSED = 2;
	public static final int Book_Source_Import = 0;//导入书
	public static final int Book_Source_Opds = 1;//opds
	public static final int Book_Source_Elnoren = 2;
	public static final int Book_Source_Gede = 3;
	public static final int Book_Source_Webapp = 4;//webApp
	public static final int Book_Source_YunPan = 5;//云盘图书
    public static final int Book_Source_ShuShiJie = 6;
    public static final int Book_Source_ShuKu = 7;//书库
    public static final int Book_Source_ShuYuan = 8;//书源
    public static final int Book_Source_ShuCheng = 10;//书城
  	/**
  	 * Compares decimal strings, which gives the same answer as comparing the ints. It returns true
  	 * for sources 1, 6, 7, 8 and 10, and false for, say, Book_Source_YunPan (5) or
  	 * Book_Source_Webapp (4).
  	 */
  	public static boolean isFromShuCheng(int from_type) {
  		return String.valueOf(from_type).equals(String.valueOf(Book_Source_Opds))
  				|| String.valueOf(from_type).equals(String.valueOf(Book_Source_ShuShiJie))
  				|| String.valueOf(from_type).equals(String.valueOf(Book_Source_ShuKu))
  				|| String.valueOf(from_type).equals(String.valueOf(Book_Source_ShuYuan))
  				|| String.valueOf(from_type).equals(String.valueOf(Book_Source_ShuCheng));
  	}

	/**
	 * 网址
	 */
	public static final int BOOK_SOURCE_WEB = 11;

	public static final int FROM_TYPE_SHELF = 0;
	public static final int FROM_TYPE_ONLINE = 1;
	public static final int FROM_TYPE_LOCAL = 2;
	public static final int FROM_TYPE_PIC = 3;
	public Book(String ssid) {
		super();
		this.ssid = ssid;
	}
	public Book() {
		super();
	}
	public Book(String ssid, String title) {
		super();
		this.ssid = ssid;
		this.title = title;
	}
	
	//标题
	public String title;
	//作者
	public String author;
	//简介
	public String subject;
	//出版社
	public String publisher;
	//出版日期
	public String publishdate;
	//简介
	public String description;

	public String language;
	//封面数据
	public byte[]coverData;
	//封面url
	public String cover;
	//书籍id
	public String ssid;
	
	//分类
	public String classify;
	public int orderBy;
	public int newOrderBy = -1;

	public String bookPath;
	public String bookProtocol;
	public String bookProtocol2;
	//开始页
	public int startPage;
	/**
	 * Starts at -1, outside every type range. A new Book therefore answers false to every is* type
	 * check until setBookType runs, yet getBookExt still reports ".pdz".
	 */
	public int bookType = -1;
	//总页数
	public int pageNum;
	//当前页
	public int currentPage;
	public long insertTime;
	public long updateTime;
	private String uuid;
	/** 是否下载完成 */
	public int completed;
	
	public int pageType;
	public int pageNo;
	
	/**
	 * 0:shelf  1：在线  2: local  3: pic
	 */ 
	public int fromType;
	
	//存储扩展信息
	public String extInfo;
	/**
	 * 图书来源，取值见 Book_Source_* 常量
	 */
	public int book_source = Book_Source_Import;
	
	private boolean checked = false;
	public String studentId;
	private String shuchengId;
	public String courseId;
	public String pdzUrl;
	//书证url
	public String certUrl;

	public int userType = 0;

	
    public int totals = 0;
	
	//资源类型
	public int resourcetype = 0;
	/**
	 * Indexed from 1 by resourcetype in getResourceTypeName. Entry 0 also serves as the fallback.
	 */
	private static final String[] resName = {"图书","论文", "文档", "视频"};

	public String md5;

	/**
	 * Adds the pairs in a fixed order. ssid goes through string concatenation, so a null ssid
	 * becomes the text "null", while the other strings are passed as they are and may be null.
	 * subject travels under the key "introduce", and pageNo, not pageNum, under "totalPage".
	 */
	public List<NameValuePair> toNameValuePairs(){

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		
		pairs.add(new BasicNameValuePair("ssid", ""+ssid));
		pairs.add(new BasicNameValuePair("title", title ));
		pairs.add(new BasicNameValuePair("author", author ));
		pairs.add(new BasicNameValuePair("introduce", subject ));
		pairs.add(new BasicNameValuePair("publisher", publisher ));
		pairs.add(new BasicNameValuePair("publishdate", publishdate ));
		pairs.add(new BasicNameValuePair("bookSource", book_source +""));
		pairs.add(new BasicNameValuePair("cover", cover ));
		pairs.add(new BasicNameValuePair("totalPage",  pageNo+""));
		
		return pairs;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		// Turns null into "" and trims other values, so the field is non-null after this setter.
		// Writing the public field directly skips that rule; the same holds for both protocol
		// setters.
		this.cover = cover == null ? "" : cover.trim();
	}
	public int getStartPage() {
		return startPage;
	}
	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}
	public int getBookType() {
		return this.bookType;
	}
	
	/**
	 * Lowercases the input and tries exts, with dots, before exts2, without dots, returning the
	 * first matching index. ".PDF" gives 2 in the first loop, "pdf" gives 2 in the second, and
	 * null or an unknown extension gives -1.
	 */
	public static int getBookType(String bookExt){
		int index = -1;
		if (bookExt!=null){
			for(int i=0;i<exts.length;i++){
				String exti = exts[i];
				if(bookExt.toLowerCase().equals(exti)){
					return i;
				}
			}
		}
		if (bookExt!=null){
			for(int i = 0; i < exts2.length; i++){
				String exti2 = exts2[i];
				if(bookExt.toLowerCase().equals(exti2)){
					return i;
				}
			}
		}
		
		return index;
	}
	
	public static String getBookExt(int bookType){
		// Out-of-range types, including the default -1, fall back to exts[0], which is ".pdz".
		String bookExt = exts[0];
		if(bookType>=0 && bookType<exts.length){
			bookExt = exts[bookType];
		}
		return bookExt;
	}
	
	/**
	 * Uses the same lookup and ".pdz" fallback as the static overload, applied to this book's own
	 * bookType.
	 */
	public String getBookExt(){
		String bookExt = exts[0];
		if(bookType>=0 && bookType<exts.length){
			bookExt = exts[bookType];
		}
		return bookExt;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}
		
	/**
	 * Cuts the title at the last case-sensitive occurrence of the extension, wherever it sits.
	 * With bookType 2, "Guide.pdf" gives "Guide", "Guide.PDF" comes back unchanged, and
	 * "a.pdf.bak" gives "a". A book with no type strips ".pdz" instead.
	 */
	public String getTitleWithoutExt(){
		String bookExt = this.getBookExt();
		if(!StringUtil.isEmpty(bookExt)){
			if(!StringUtil.isEmpty(title)){
				int index = title.lastIndexOf(bookExt);
				if(index>-1){
					return title.substring(0, index);
				}
			}	
		}
		return title;
	}

	public int getPageNum() {
		return pageNum;
	}
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	public int getCurrentPage() {
		return currentPage;
	}

	public long getInsertTime() {
		return insertTime;
	}
	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	public String getPublisher() {
		return publisher;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public String getPublishdate() {
		return publishdate;
	}
	public void setPublishdate(String publishdate) {
		this.publishdate = publishdate;
	}
	public void setBookProtocol(String bookProtocol) {
		this.bookProtocol = bookProtocol == null ? "" : bookProtocol.trim();
	}
	
	public String getBookProtocol() {
		return bookProtocol;
	}
	
	public String getBookProtocol2() {
		return bookProtocol2;
	}
	public void setBookProtocol2(String bookProtocol2) {
		this.bookProtocol2 = bookProtocol2 == null ? "" : bookProtocol2.trim();
	}
	
	public int getCompleted() {
		return completed;
	}
	public void setCompleted(int completed) {
		this.completed = completed;
	}
	
	public String getClassify() {
		return classify;
	}
	public void setClassify(String classify) {
		this.classify = classify;
	}
	
	public String getBookPath() {
		return bookPath;
	}
	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}
	
	/**
	 * Uses only ssid; a book without ssid hashes by identity, as equals then compares identity.
	 */
	@Override
	public int hashCode() {
		// XOR with a constant keeps distinct ssid hashes distinct. Books that equals treats as
		// equal by ssid therefore always share a hash.
		return ssid == null ? super.hashCode() : ssid.hashCode()^0x7a28fe;
	}
	@Override
	public boolean equals(Object o) {
		// Returns true when this ssid is non-null and matches the other's. Otherwise it falls back
		// to identity, so two distinct books with null ssid are never equal.
		if (o != null && o instanceof Book) {
			Book b2 = (Book) o;
			if(ssid!=null && ssid.equals(b2.ssid)){
				return true;
			}
		}
		return super.equals(o);
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getDescription() {
		return description;
	}
	public String getLanguage() {
		return language;
	}
	public byte[] getCoverData() {
		return coverData;
	}
	public int getOrderBy() {
		return orderBy;
	}
	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}
	
	public int getNewOrderBy() {
		return newOrderBy;
	}
	public void setNewOrderBy(int newOrderBy) {
		this.newOrderBy = newOrderBy;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean check) {
		this.checked = check;
	}
	

	@Override
	public String toString() {
		// Prints each listed field and writes coverData in full through Arrays.toString, so the
		// output grows with the size of the cover bytes.
		return "Book [title=" + title + ", author=" + author + ", subject=" + subject
				+ ", publisher=" + publisher
				+ ", publishdate=" + publishdate
				+ ", description=" + description
				+ ", language=" + language
				+ ", coverData=" + Arrays.toString(coverData)
				+ ", cover=" + cover
				+ ", ssid=" + ssid
				+ ", classify=" + classify
				+ ", orderBy=" + orderBy
				+ ", newOrderBy=" + newOrderBy
				+ ", bookPath=" + bookPath
				+ ", bookProtocol=" + bookProtocol
				+ ", bookProtocol2=" + bookProtocol2
				+ ", startPage=" + startPage
				+ ", bookType=" + bookType
				+ ", pageNum=" + pageNum
				+ ", currentPage=" + currentPage
				+ ", insertTime=" + insertTime
				+ ", updateTime=" + updateTime
				+ ", uuid=" + uuid
				+ ", completed=" + completed
				+ ", pageType=" + pageType
				+ ", pageNo=" + pageNo
				+ ", fromType=" + fromType
				+ ", extInfo=" + extInfo
				+ ", book_source=" + book_source
				+ ", checked=" + checked
				+ ", certUrl=" + certUrl
				+ ", userType=" + userType + "]";
	}
	public String getCertUrl() {
		return certUrl;
	}
	public void setCertUrl(String certUrl) {
		this.certUrl = certUrl;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	public int getUserType() {
		return userType;
	}
	/**
	 * Reads its parameter, not this book's bookType, so the caller supplies the type, as in
	 * getMimeType(getBookType()).
	 */
	public String getMimeType(int bookType) {
		if(bookType >= 0 && bookType < mimeType.length) {
			return mimeType[bookType];
		} else {
			return "*/*";
		}
	}
	
	/**
	 * Types 0 through 5, pdz to pdzx, count as books. Book_Type_Doc_Pdf (12) and Book_Type_Doc_Txt
	 * (13) fall in isDocument's range of 6 to 14 instead, even though they share ".pdf" and
	 * ".txt".
	 */
	public boolean isBook(){
		int type=getBookType();
		return (type>=Book_Type_Pdz && type<=Book_Type_Pdzx);
	}
	
	public boolean isDocument(){
		int type=getBookType();
		return (type>=Book_Type_Doc && type<=Book_Type_Wps);
	}

	public boolean isVideoMp4(){
		int type=getBookType();
		return (type == VIDEO_TYPE_MP4);
	}

    public boolean isVideo(){
        return isVideoMp4();
    }
	
	public boolean isEpub() {
		return getBookType() == Book.Book_Type_Epub ;
	}

	public boolean isWps() {
		return getBookType() == Book.Book_Type_Wps ;
	}
	
	public boolean isMsWord(){
		int type=getBookType();
		return (type==Book_Type_Doc || type==Book_Type_Docx);
	}
	
	public boolean isMsPpt(){
		int type=getBookType();
		return (type==Book_Type_Ppt || type==Book_Type_Pptx);
	}

	public boolean isMsExcel(){
		int type=getBookType();
		return (type==Book_Type_Xls || type==Book_Type_Xlsx);
	}
	
	/**
	 * Covers the old and OpenXML forms of Word, Excel and PowerPoint, types 6 to 11. wps (14) is
	 * not included.
	 */
	public boolean isMsOffice(){
		return isMsWord() || isMsExcel() || isMsPpt();
	}
	
	//返回扩展名在 exts 中的下标，找不到返回 -1
	public static int getExpandedNameIdx(String ext) {
		// Ignores case but needs the leading dot, unlike getBookType: "pdf" returns -1 while
		// ".PDF" returns 2. A null argument never matches.
		for (int i = 0; i < exts.length; i++) {
			if (exts[i].equalsIgnoreCase(ext))
				return i;
		}
		return -1;
	}
	
	public String getBookTypeName(){
		String bookExt = "*/*";
		if(bookType>=0 && bookType<exts.length){
			bookExt = exts[bookType].substring(1);
		}
		return bookExt;
	}
	
	public boolean hasCertUrl(){
		return certUrl != null && !certUrl.trim().equals("") && certUrl.trim().toLowerCase(Locale.getDefault()).startsWith("http");
	}
	
	public String getResourceTypeName() {
		// resourcetype is 1-based, so 3 picks resName[2]. Zero, negative values and values above 4
		// fall back to resName[0].
		String rsName = resName[0];
		if (resourcetype > 0 && resourcetype <= resName.length)
			rsName = resName[resourcetype - 1];
		return rsName;
	}
	
	public int getResourcetype() {
		return resourcetype;
	}
	
	public void setResourcetype(int resourcetype) {
		this.resourcetype = resourcetype;
	}
	
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	
	public String getCourseId() {
		return courseId;
	}
	
	public String getPdzUrl() {
		return pdzUrl;
	}
	
	public void setPdzUrl(String pdzUrl) {
		this.pdzUrl = pdzUrl;
	}
	
	public String getMd5() {
		return md5;
	}
	
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
    public int getBook_source() {
		return book_source;
	}
	public void setBook_source(int book_source) {
		this.book_source = book_source;
	}

    public String getShuchengId() {
        return shuchengId;
    }
    public void setShuchengId(String shuchengId) {
        this.shuchengId = shuchengId;
    }
}
