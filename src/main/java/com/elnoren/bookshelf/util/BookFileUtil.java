/*
 * Maps books to their files on disk and prepares them for reading or for the shelf. Each book
 * lives in a directory named after its ssid under a root directory, by default
 * AppConstants.BOOK_ROOT_DIR, which holds the book file and a Cover.jpg. An explicit bookPath on
 * the Book overrides that layout for the book file only. openBookIntent checks that the file
 * exists before it builds a reader intent. exportEpub writes an EPUB to a fixed temporary path
 * through the parser, using the book key from the file's certificate. saveCoverFromEpub then pulls
 * out the cover and deletes that file, and it accepts the null that exportEpub returns on failure.
 */
package com.elnoren.bookshelf.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.util.Log;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DialogUtil;
import com.elnoren.core.util.StringUtil;
import com.elnoren.core.util.ViewUtils;
import com.elnoren.document.Book;
import com.elnoren.document.bookCert;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.util.AppConstants;
import com.elnoren.util.BookFileUtils;
import com.elnoren.util.CertHandler;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class BookFileUtil extends ViewUtils {
	private static final String TAG = "Util";
	/**
	 * Characters that toLikePattern treats as word separators. The string is placed inside a regex
	 * character class, so the hyphen, the brackets and the backslash are escaped for the regex.
	 */
	private static final String SPECIAL_CHARS = "!@#$%^&*()_+\\-}{/.,?><~、】【‘；’、。，￥……）（|:\"\\[\\]\\\\";
	
	/**
	 * 通知阅读器打开书籍
	 */
	public static Intent openBookIntent(Context currentContext, Book book) {
		return openBookIntent(AppConstants.BOOK_ROOT_DIR, currentContext, book);
	}
	
	/**
	 * 通知阅读器打开书籍
	 */
	public static Intent openBookIntent(File bookrootDir, Context currentContext, Book book) {
		return openBookIntent(bookrootDir, false, currentContext, book);
	}
	
	/**
	 * 通知阅读器打开书籍
	 */
	public static Intent openBookIntent(boolean noAlt, Context currentContext, Book book) {
		return openBookIntent(AppConstants.BOOK_ROOT_DIR, noAlt, currentContext, book);
	}
	
	/**
	 * 通知阅读器打开书籍
	 */
	public static Intent openBookIntent(File bookrootDir, boolean noAlt, Context currentContext, Book book) {
		// 先检查书籍是否存在
		File existedBookFile = getBookFile(bookrootDir, book);
		// With the default overloads the dialog is shown, and noAlt set to true suppresses it.
		// Either way the caller gets null and has no intent to start.
		if(!existedBookFile.exists()){
			if(!noAlt)
				DialogUtil.showTitledMessage(currentContext, ResourceUtil.getResourceId(currentContext, "string", "error"),
					ResourceUtil.getResourceId(currentContext, "string", "file_not_exists"));
			return null;
		}
		// The intent names no component, only the reader action. It carries the ssid on its own as
		// well as the whole Book under bookInfo.
		Intent intent = (new Intent())
							.setAction(AppConstants.READER_ACTION)
						  .putExtra("fromType", 0)
						  .putExtra("ssid", book.ssid)
						  .putExtra("bookInfo", book);
		Log.v("Util", "--------");
		
		return intent;
	}
	
	// 查找能打开书籍文件的阅读器
	private static Intent findReaderIntent(File bookFile, Context currentContext) {
		PackageManager pm = currentContext.getPackageManager();
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse("file:///" + bookFile.getAbsolutePath()));
		List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY); 
		// Only an activity whose class name matches exactly is accepted, and the intent is then
		// pinned to a fixed package and component. If nothing matches, null is returned even when
		// other viewers can handle the file.
		for(ResolveInfo info : infos) {
			// 找到启动阅读器的分类
			if(info.activityInfo.name.equals("com.chaozh.iReader.ui.activity.WelcomeActivity")) {
				intent.setComponent(new ComponentName("com.chaozh.iReaderFree", "com.chaozh.iReader.ui.activity.WelcomeActivity"));
				return intent;
			}
		}
		return null;
	}
	
	public static File getBookFile(File rootDir, Book book) {
		File result;
		// A stored bookPath wins and rootDir is then ignored; only an empty path falls back to the
		// ssid layout.
		if(StringUtil.isEmpty(book.bookPath)) {
			result = getBookFile(rootDir, book.ssid, book.bookType);
		} else {
			result = new File(book.bookPath);
		}
		return result;
	}
	
	public static File getBookFile(File rootDir, String bookSSID, int bookType) {
		String extension = "";
		// Example: ssid "123" with type 1 gives root/123/123.epub. A type outside 0 to 3 leaves
		// the extension empty, so the file is named by the ssid alone.
		switch(bookType) {
		case 0:
			extension = ".pdz";
			break;
		case 1:
			extension = ".epub";
			break;
		case 2:
			extension = ".pdf";
			break;
		case 3:
			extension = ".pdg";
			break;
		}
		return new File(getBookDir(rootDir, bookSSID), bookSSID + extension);
	}
	
	public static File getBookFile (Book book) {
		return getBookFile(AppConstants.BOOK_ROOT_DIR, book);
	}
	
	public static File getCoverFile(Book book) {
		return getCoverFile(AppConstants.BOOK_ROOT_DIR, book);
	}
	
	public static File getCoverFile(File rootDir, Book book) {
		File coverDir = getBookDir(rootDir, book);
		// The cover always sits in the ssid directory, even for books whose bookPath points
		// somewhere else.
		return new File(coverDir, "Cover.jpg");
	}
	
	public static File getCoverFile(String bookSSID) {
		return getCoverFile(AppConstants.BOOK_ROOT_DIR, bookSSID);
	}
	
	public static File getCoverFile(File tempDir, String bookSSID) {
		return new File(getBookDir(tempDir, bookSSID), "Cover.jpg");
	}
	
	public static File getBookDir(File rootDir, Book book) {
		return getBookDir(rootDir, book.ssid);
	}
	
	public static File getBookDir(Book book) {
		return getBookDir(AppConstants.BOOK_ROOT_DIR, book);
	}
	
	public static File getBookDir(File rootDir, String ssid) {
		return new File(rootDir, ssid);
	}
	
	public static File getBookDir(String ssid) {
		return getBookDir(AppConstants.BOOK_ROOT_DIR, ssid);
	}
	
	/**
	 * 生成匹配资料库某个字段所有单词的模式
	 * 
	 * @param origin 源字符
	 * @return LIKE 模式, 当模式串为空时, 返回 null
	 */
	public static String toLikePattern(final String origin) {
		// Example: in "Java, 编程 入门" the comma becomes a space, the text is trimmed and each run of
		// whitespace becomes %, giving Java%编程%入门 and then %Java%编程%入门%. Input made only of
		// separators becomes empty and yields null, and a null origin throws before any of this.
		String s = origin.replaceAll("[" + SPECIAL_CHARS + "]", " ").trim().replaceAll("\\s+", "%");
		
		return StringUtil.isEmpty(s) ? null : ("%" + s + "%");
	}
	
	public static String exportEpub(PdgParserEx pdgParserEx, String filePath, String savePdzxUrl) {
		final bookCert cert = fetchCert(pdgParserEx, filePath, savePdzxUrl);
		if(null != cert) {
			String dk = cert.getBookKey();
			// Every export writes to this one path. Any earlier file there is deleted first, and
			// saveCoverFromEpub deletes it again after reading the cover.
			String dstPath = AppConstants.BOOK_ROOT_DIR.toString() + "/pdzx_temp.epub";
			File dstFile = new File(dstPath);
			if (dstFile.exists()) {
				dstFile.delete();
			}
			pdgParserEx.getOutputFile(filePath, dstPath, dk);
			return dstPath;
		}
		return null;
	}
	
	// 从指定的 pdzx 文件中获取书证
	private static bookCert fetchCert(PdgParserEx pdgParserEx, String filePath, String savePdzxUrl) {
		// Missing certificate text, a parse error or a certificate without a book key each give
		// null, which exportEpub treats as failure.
		String certXml = readCert(pdgParserEx, filePath, savePdzxUrl);
		if(null == certXml) return null;
		bookCert cert = null;
		try {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			// 不加载外部实体
			xmlReader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			CertHandler certHandler = new CertHandler();
			xmlReader.setContentHandler(certHandler);
			InputSource input = new InputSource(new ByteArrayInputStream(certXml.getBytes()));
			// CertHandler collects the certificate while the SAX parse runs, and its result is
			// read only after parse returns.
			xmlReader.parse(input);
			cert = new bookCert();
			cert = certHandler.getBookCert();
		} catch (Exception e) {
			Log.w(TAG, "Unable to parse certificate", e);
			return null;
		}
		if(null != cert && !StringUtil.isEmpty(cert.getBookKey())) {
			return cert;
		} else {
			return null;
		}
	}
	
	// 读取保存的书证
	private static String readCert(PdgParserEx pdgParserEx, String filePath, String savePdzxUrl) {
		int[] certLen = new int[1];
		certLen[0] = 0;
		int[] userKeyLen = new int[1];
		userKeyLen[0] = 0;
		// The "0" argument and savePdzxUrl are passed straight to the parser. An empty string is
		// treated the same as null.
		String cert = pdgParserEx.getCert(filePath, "0", savePdzxUrl);
		if(null != cert && cert.length() > 0) {
			return cert;
		} else {
			return null;
		}
	}
	
	public static void saveCoverFromEpub(String dstPath, EpubParser epubParser, String worktempDir) {
		if(null == dstPath)
			return;
		
		Book book = epubParser.getBookInfo(dstPath, "com/elnoren/document/Book");
		// A missing Book or missing cover bytes leaves bmp null, so no Cover.jpg is written, but
		// the temporary file below is still deleted.
		Bitmap bmp = book != null && null != book.coverData ? BitmapUtils.decodeBitmap(book.coverData) : null;
		
		if(null != bmp)
			BitmapUtils.saveBitmap(BookFileUtils.getDefaultChildFile(worktempDir), "Cover.jpg", bmp);
		
		File dstFile = new File(dstPath); // 删除临时文件
		if(dstFile.exists())
			dstFile.delete();
	}
	
	// 只取文件前 1024 字节计算 MD5
	public static String computeQuickMd5(File file) {  
        MessageDigest md = null;  
        String value = null;
        FileInputStream in = null;
        try {  
            in = new FileInputStream(file);
            md = MessageDigest.getInstance("MD5");  
            int encodeByteNum = 1024;
            int realEncodeByteNum = encodeByteNum;
            long fileLength = file.length();
            // Only a prefix is read. A 5000-byte file hashes its first 1024 bytes, a 300-byte file
            // hashes all 300 and an empty file hashes no bytes. So files that differ only after
            // byte 1024 give the same value.
            byte[] encodeByteArray = ( fileLength > encodeByteNum )
                                    ? (new byte[encodeByteNum])
                                    : (new byte[realEncodeByteNum = (int) file.length()] );
            in.read(encodeByteArray, 0, realEncodeByteNum);
            md.update(encodeByteArray, 0, realEncodeByteNum);  
            in.close();
            
            // Signum 1 keeps the digest positive, and toString(16) gives lowercase hex with no
            // prefix.
            BigInteger bi = new BigInteger(1, md.digest());  
            value = bi.toString(16);
        } catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
        return value;
    }
	
	public static void saveCoverFromPdf(File dstFile, String worktempDir, Context context) {
		try {
			PageInfo pageInfo = new PageInfo();
			// Page numbers here start at 1, and the MuPDF calls below take pageNo - 1.
			pageInfo.pageNo = 1;
			pageInfo.pageType = 6;
			
			MuPDFCore muPDFCore = new MuPDFCore(dstFile.getAbsolutePath());
			try {
			muPDFCore.countPages();
			PointF pageSize = muPDFCore.getPageSize(pageInfo.pageNo - 1);
			int itemWidth = context.getResources().getDimensionPixelSize(ResourceUtil.getResourceId(context
					, "dimen", "grid_item_width")) - 2;
			int itemHeight = context.getResources().getDimensionPixelSize(ResourceUtil.getResourceId(context
					, "dimen", "grid_item_height")) - 2;
			// Fits the first page into the grid cell size less 2 px while keeping its aspect
			// ratio. Example: a 600x800 page in a 200x280 cell gives min(0.333, 0.35), so the
			// bitmap is 200x266.
			float scale = Math.min(itemWidth / pageSize.x, itemHeight / pageSize.y);
			Point newArea = new Point((int)(pageSize.x * scale), (int)(pageSize.y * scale));
			Bitmap logoBmp = null;
			// A cell dimension of 2 px or less makes the area non-positive. In that case nothing
			// is drawn and no cover is saved.
			if(newArea.x > 0 && newArea.y > 0){
				logoBmp = Bitmap.createBitmap(newArea.x, newArea.y, Bitmap.Config.ARGB_8888);
				muPDFCore.drawPage(pageInfo.pageNo - 1, logoBmp, newArea.x, newArea.y, 0, 0, newArea.x, newArea.y);
			}
			if (logoBmp != null) {
				BitmapUtils.saveBitmap(BookFileUtils.getDefaultChildFile(worktempDir), "Cover.jpg"
						, logoBmp);
			}
			// Released whether or not an exception is thrown above.
			} finally {
				muPDFCore.onDestroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
