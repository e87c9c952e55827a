/*
 * Holds the target of a note link and opens it: a web address or file URL is started as a viewing
 * Intent through the stored Context, and an in-book target is sent as a Message to a Handler.
 * setTarget picks the type from the URL form and open dispatches on linkType; a message link needs
 * setHandler called before open.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.elnoren.reader.util.MimeTypeUtil;

public class NoteLink {
	/**
	 * Link kinds read by open; for LINK_OTHER open does nothing.
	 */
	public final static int LINK_WEB = 0;
	public final static int LINK_FILE = 1;
	public final static int LINK_OTHER = 2;
	public final static int LINK_MESSAGE = 3;
	
	private String url, title;
	private int linkType;
	private int position;
	private int pageNo;
	private Context context;
	private Handler handler;
	
	public NoteLink(Context context) {
		this.context = context;
	}

	public NoteLink(Context context, String url, int linkType) {
		this.url = url;
		this.linkType = linkType;
		this.context = context;
	}
	
	public NoteLink(Context context, int pageNo, int position, int linkType) {
		this.context = context;
		this.position = position;
		this.pageNo = pageNo;
		this.linkType = linkType;
	}
	
	public void setTarget(String url, int pageNo, int pos) {
		if (url==null || url.equals("")) {
			linkType = NoteLink.LINK_MESSAGE;
			this.position = pos;
			this.pageNo = pageNo;
		} else if (url.startsWith("http://") || url.startsWith("https://")) {
			this.url = url;
			linkType = NoteLink.LINK_WEB;
		} else if (url.startsWith("file:///")) {
			this.url = url;
			linkType = NoteLink.LINK_FILE;
		}
	}
	
	public void open() {
		if (linkType == LINK_WEB) {
			Intent intent = buildViewIntent(url);
         	if (intent != null) {
         		context.startActivity(intent);
         	}
		} else if (linkType == LINK_FILE) {
			Intent intent = buildFileIntent(url);
         	context.startActivity(intent);
		} else if (linkType == LINK_OTHER) {
		} else if (linkType == LINK_MESSAGE) {
			// The message has what 1, the page number in arg1 and the position in arg2, and is
			// queued on the handler's looper.
			Message message = handler.obtainMessage(1);
			message.arg1 = pageNo;
			message.arg2 = position;
			message.sendToTarget();
		}
	}
	
	/**
	 * Returns null for a null or empty url, which open treats as nothing to start.
	 */
	private Intent buildViewIntent(String url) {        
        if (url != null && url.length()>0) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            return null;
        }
    }
	
	private Intent buildFileIntent(String path) {        
        Intent fileIntent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a Context that is not an Activity;
        // the MIME type comes from the path so the system can choose a viewer.
        fileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fileIntent.setAction(android.content.Intent.ACTION_VIEW);
        fileIntent.setDataAndType(Uri.parse(path), MimeTypeUtil.getMimeType(path));
        return fileIntent;
    }

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLinkType() {
		return linkType;
	}

	public void setLinkType(int linkType) {
		this.linkType = linkType;
	}
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
}
