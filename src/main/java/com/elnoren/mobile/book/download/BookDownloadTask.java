/*
 * Resolves the download link for a book in the background. It looks up the assist record for the
 * ssid, fetches the book detail entries and takes the epub link, or else the download link, from
 * the first entry. It strips that link's protocol prefix and gb2312-encodes the cover URL part.
 * onPostExecute passes the string, or null, to the callback once.
 */
package com.elnoren.mobile.book.download;

import com.elnoren.core.util.StringUtil;
import com.elnoren.mobile.AppUrls;
import com.elnoren.mobile.download.db.DownloadAssistDao;
import com.elnoren.mobile.rss.NPDataParser;
import com.gartetor.ProtocolPrefix;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BookDownloadTask extends MyAsyncTask {

    private DownloadAssistDao assistDb;
    private TaskCallback callback;

    /**
     * Returns null when the ssid is empty, no DAO is set or no record exists; when no entries come
     * back, the parser's own return value is passed through.
     */
    protected String fetchCoverUrl(String... params) {
        String result = null;

        String ssid = params[0];
        if (ssid == null || ssid.equals("")) {
            return null;
        }

        if (assistDb == null) {
            return null;
        }

        BookDownloadAssistInfo assistInfo = assistDb.getBySsid(ssid);
        if (assistInfo == null) {
            return null;
        }

        String url = String.format(AppUrls.BOOK_DETAIL_URL, assistInfo.getDxNumber(),
                assistInfo.getExtraInfo(), assistInfo.getUnitId());

        List<BookDetailUrlInfo> bookDetailUrlInfos = new ArrayList<BookDetailUrlInfo>();
        result = NPDataParser.parseBookDetailUrls(url, bookDetailUrlInfos);
        if (bookDetailUrlInfos.size() > 0) {
            // only a matching link of the first entry gives a result
            result = null;
            BookDetailUrlInfo urlInfo = bookDetailUrlInfos.get(0);
            if (urlInfo != null) {
                String epubUrl = urlInfo.getEpuburl();
                if (!StringUtil.isEmpty(epubUrl)) {
                    // A non-empty epub link without the epub prefix gives null; the download link
                    // is then not tried.
                    if (epubUrl.startsWith(ProtocolPrefix.EPUB)) {
                        result = epubUrl.replace(ProtocolPrefix.EPUB, "");
                        result = encodeCoverUrl(result);
                    }
                } else {
                    String pdfUrl = urlInfo.getDownurl();
                    if (!StringUtil.isEmpty(pdfUrl)
                            && pdfUrl.startsWith(ProtocolPrefix.DOWNLOAD)) {
                        result = pdfUrl.replace(ProtocolPrefix.DOWNLOAD, "");
                        result = encodeCoverUrl(result);
                    }
                }
            }
        }

        return result;
    }
    
    // URL-encodes (gb2312) everything after the last "coverurl="
    protected String encodeCoverUrl(String url) {
    	// Example: "p?coverurl=a/b c" becomes "p?coverurl=a%2Fb+c"; a URL without the key is
    	// returned unchanged.
    	String key = "coverurl=";
    	int index = url.lastIndexOf(key);
    	if (index == -1) {
    		return url;
    	}
    	
    	int len = url.length();
    	String startUrl = url.substring(0, index + key.length());
    	String encodeUrl = url.substring(index + key.length(), len);
    	StringBuffer sb = new StringBuffer(startUrl);
    	String realUrl = null;
     	try {
			realUrl = URLEncoder.encode(encodeUrl, "gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	sb.append(realUrl);
    	return sb.toString();
    }

    public TaskCallback getCallback() {
        return callback;
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onPostExecute(result);
        }
        // Dropping the callback after use stops a second delivery and releases its reference.
        callback = null;
    }


    public DownloadAssistDao getAssistDb() {
        return assistDb;
    }

    public void setAssistDb(DownloadAssistDao assistDb) {
        this.assistDb = assistDb;
    }

	@Override
	protected Object doInBackground(Object[] params) {
		// The cast needs the parameters to be a real String[]; onBookLoaded passes one.
		return fetchCoverUrl((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((String) result);
	}

}
