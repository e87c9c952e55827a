/*
 * Opens a book from the data URI this activity was launched with. openBook reads the ssid and
 * usestyle query parameters and refuses the request when ssid is empty, or when usestyle 2 names a
 * book already on the shelf. Otherwise it starts PathRequestActivity for a result.
 * onActivityResult forwards any non-OK result to the helper as an empty message.
 */
package com.elnoren.reader.open;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elnoren.core.LegacyActivity;
import com.elnoren.core.util.DialogUtil;
import com.elnoren.core.util.StringUtil;
import com.elnoren.dao.ShelfDao;
import com.elnoren.pathserver.AsynPathRequestHelper;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.util.AppConstants;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class OpenBookActivity extends LegacyActivity {
	private AsynPathRequestHelper pathRequester;
	@Inject @Named("uniqueId") public String uniqueId;
	@Inject
	public ShelfDao shelfDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("OpenBookActivity", "onCreate...");

		Intent intent = getIntent();
		String bookProtocol = intent.getDataString();

        // The helper is built before openBook runs, so onActivityResult always has somewhere to
        // forward failures; its success callback is empty.
        pathRequester = new AsynPathRequestHelper() {
			@Override
			protected void onSuccess(String bookProtocol, PathResponse response) {}
		}.setContext(this);

		openBook(bookProtocol,0,0);//page_type和page_no目前给默认值

	}

	protected static final int REQUEST_OPEN = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// An OK result needs nothing more; every other code, cancellation included, goes to the
		// helper.
		if (requestCode == REQUEST_OPEN) {
			if (resultCode == RESULT_OK) {
				return;
			}

			pathRequester.sendEmptyMessage(resultCode);
		}
	}

	@SuppressWarnings("unchecked")
	public boolean openBook(String bookProtocol,int page_type,int page_no) {
		List<NameValuePair> params = null;
		try {
			URI u=new URI(bookProtocol);//以正常方式封装成URI
			params = URLEncodedUtils.parse(u, "gbk");//用gbk方式解析
		} catch (Exception e) {
			Log.e("OpenBookActivity", "url parse error",e);
			return false;
		}
		String ssid = null;
		int usestyle = -1;

		// A repeated name keeps its last value. An absent usestyle stays -1, which skips the shelf
		// check.
		for (NameValuePair pair : params) {
			String name = pair.getName();
			if (name.equals("ssid")) {
				ssid = pair.getValue();
			} else if (name.equals("usestyle")) {
				usestyle = StringUtil.parseInt(pair.getValue());
			}
		}
		if (StringUtil.isEmpty(ssid)) {
			return false;
		}

		/**
		 * 检查该书是否已经在书库中存在
		 */
		if (usestyle == 2 && shelfDao.isExist(ssid)) {
			DialogUtil.showMessage(this, "这本书已经存在!");
			return false;
		}

		try {
			Log.v("dev","--------"+bookProtocol);
			Intent intent = new Intent();
			// NO_HISTORY keeps PathRequestActivity off the back stack once it is left. The extra
			// key is spelled bookProtocal, and any code that reads it must use that exact string.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setClass(this, PathRequestActivity.class);
			intent.putExtra("bookProtocal", bookProtocol);
			intent.putExtra("readerAction", AppConstants.OPEN_READER_ACTION);
			intent.putExtra("uniqueId", uniqueId);
			intent.putExtra("page_type",page_type );
			intent.putExtra("page_no", page_no);
			startActivityForResult(intent, REQUEST_OPEN);
		} catch (ActivityNotFoundException ex) {
			Log.e("OpenBookActivity", "ActivityNotFound",ex);
		}
		// Still returns true when ActivityNotFoundException was caught, because that case is only
		// logged.
		return true;
	}

}
