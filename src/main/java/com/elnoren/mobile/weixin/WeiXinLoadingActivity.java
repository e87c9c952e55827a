/*
 * Resolves a book from the launch extras on a worker thread and then opens its detail screen.
 * onCreate reads the loading type into a static field. buildResult, an override of the base class
 * hook, builds a query URL for the DX-number type and calls loadBookInfo. The loader thread fills
 * searchResultInfo and jsonString and then posts a message to LoadingHandler. On a result, the
 * handler forwards the first book, those fields and the URL to BookDetailActivity and finishes
 * this screen; on failure it shows a toast.
 */
package com.elnoren.mobile.weixin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elnoren.mobile.R;
import com.elnoren.pathserver.PathLoadingActivity;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.ToastUtils;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.ScholarshipUrls;
import com.gartetor.scholarship.parse.SearchResultParser;
import com.gartetor.scholarship.ui.BookDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class WeiXinLoadingActivity extends PathLoadingActivity{

	public static final String EXTRA_LOADING_TYPE = "_key_WeiXinLoading_type";
	public static final int TYPE_DX_NUMBER = 1;
	public static final int TYPE_BOOK_ID = 2;
	public static final int TYPE_ISBN = 3;
	/**
	 * Static, so every instance shares it. onCreate overwrites it from the intent and defaults to
	 * 0, which matches no type constant.
	 */
	public static int loadingType;
	
	private SearchResultInfo searchResultInfo = null;
	private String jsonString = null;
	private String url;
	private LoadingHandler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new LoadingHandler();
		loadingType =getIntent().getIntExtra(EXTRA_LOADING_TYPE, 0);
		startLoading();
	}
	
	@Override
	protected int buildResult(Intent intent) {
		// Only TYPE_DX_NUMBER builds a URL and starts loading. For any other type url stays null
		// and nothing is loaded. The method returns 0 in every case.
		switch(loadingType){
		case TYPE_DX_NUMBER:
			String bookDid = getIntent().getStringExtra(BookDetailActivity.EXTRA_D);
			String bookDXId = getIntent().getStringExtra(BookDetailActivity.EXTRA_DX_NUMBER);
			boolean isSearch = getIntent().getBooleanExtra(BookDetailActivity.EXTRA_IS_SEARCH, true);
			StringBuilder stringBuilder = new StringBuilder("dxNumber=");
			stringBuilder.append(bookDXId);
			stringBuilder.append("&d=");
			stringBuilder.append(bookDid);
			// Search mode is the default when the extra is missing, and it appends the query
			// string to the search URL. Otherwise both ids are formatted into the detail URL.
			if (isSearch) {
				url = ScholarshipUrls.bookSearchIphoneUrl + stringBuilder.toString();
			} else {
				url = String.format(ScholarshipUrls.bookDetailUrl, bookDXId,bookDid);
			}
			loadBookInfo(url);
			break;
		}
		return 0;
	}
	
	/**
	 * Created in onCreate on the main thread, so messages posted from the loader thread are
	 * handled on that thread.
	 */
	class LoadingHandler extends Handler{
		public final static int MSG_RESULT = 1;
		public final static int MSG_LOADING = 2;
		public final static int MSG_TIMEOUT = 3;
		public final static int MSG_EXCEPTION = 4;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// MSG_LOADING has no case here, so it falls through to default and does nothing.
			switch (msg.what) {
			case MSG_RESULT:
				switch (loadingType) {
				case TYPE_DX_NUMBER:
					openBookDetail((BookDetailUrlInfo) msg.obj);
					break;
				default:
					break;
				}
				break;
			case MSG_TIMEOUT:
				showMessage(R.string.network_timeout);
				break;
			case MSG_EXCEPTION:
				showMessage(R.string.network_exception);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The loader thread wrote searchResultInfo and jsonString before it sent MSG_RESULT, so both
	 * fields hold its output when this runs.
	 */
	private void openBookDetail(BookDetailUrlInfo bookDetailInfo){
		Intent intent = new Intent(this, BookDetailActivity.class);
		intent.putExtra("type", 5);
		intent.putExtra("bookDetailUrlInfo", bookDetailInfo);
		intent.putExtra("searchResultInfo", searchResultInfo);
		intent.putExtra("jsonString", jsonString);
		intent.putExtra("detailUrl", url);
		setResult(RESULT_OK);
		startActivity(intent);
		finish();
	}

	private void showMessage(int resId) {
		ToastUtils.showToast(this, resId);
	}
	
	private void showMessage(String text) {
		ToastUtils.showToast(this, text);
	}
	
	private void loadBookInfo(final String detailUrl){
		Thread thread = new Thread(){
			@Override
			public void run() {
				try {
					searchResultInfo = new SearchResultInfo();
					List<BookDetailUrlInfo> bookList = new ArrayList<BookDetailUrlInfo>();
					jsonString = SearchResultParser.parseSearchResult(detailUrl,bookList,searchResultInfo);
					
					// An empty list is reported by connectivity: with no network the user sees the
					// exception toast, and with a connection the timeout toast.
					if (bookList.size() > 0) {
						BookDetailUrlInfo bookDetailInfo = bookList.get(0);
						handler.obtainMessage(LoadingHandler.MSG_RESULT, bookDetailInfo).sendToTarget();
					} else {
						if(!NetworkUtils2.isConnected(WeiXinLoadingActivity.this)) {
							handler.obtainMessage(LoadingHandler.MSG_EXCEPTION).sendToTarget();
						} else {
							handler.obtainMessage(LoadingHandler.MSG_TIMEOUT).sendToTarget();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(LoadingHandler.MSG_EXCEPTION).sendToTarget();
				}
			}
		};
		thread.start();
	}
	
}
