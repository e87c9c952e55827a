package com.elnoren.mobile.scan;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.pathserver.PathLoadingActivity;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.ScholarshipUrls;
import com.gartetor.scholarship.parse.SearchResultParser;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.PatternUtils;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading screen for a scanned code (extra "CaptureIsbn"): looks the ISBN up in the book search,
 * keeps the book in the signed-in user's scan history (ScannedRecordsDao) and opens its details in
 * BookDetailActivity with the same extras WeiXinLoadingActivity passes. A code without an ISBN,
 * or a book not found, ends with a message and RESULT_CANCELED.
 */
public class CaptureISBNLoading extends PathLoadingActivity {

    public static final String EXTRA_ISBN = "CaptureIsbn";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startLoading();
    }

    /**
     * Runs on the loader's executor.
     */
    @Override
    protected int buildResult(Intent data) {
        String isbn = PatternUtils.extractIsbn(getIntent().getStringExtra(EXTRA_ISBN));
        if (isbn == null) {
            showMessage(R.string.scan_result_cannot_process);
            return RESULT_CANCELED;
        }
        String url = ScholarshipUrls.bookSearchIphoneUrl + "isbn=" + isbn;
        SearchResultInfo searchResultInfo = new SearchResultInfo();
        List<BookDetailUrlInfo> bookList = new ArrayList<BookDetailUrlInfo>();
        String jsonString = SearchResultParser.parseSearchResult(url, bookList, searchResultInfo);
        if (bookList.isEmpty()) {
            showMessage(NetworkUtils2.isConnected(this) ? R.string.network_timeout : R.string.network_exception);
            return RESULT_CANCELED;
        }

        // A signed-out user (no name) keeps no scan history: the history's table is named by the user.
        String userName = LoginSession.getInstance(this).getUser().getName();
        if (userName != null) {
            ScannedRecordsDao.getInstance(getApplicationContext(), userName).save(searchResultInfo);
        }

        Intent intent = new Intent(this, BookDetailActivity.class);
        intent.putExtra("type", 5);
        intent.putExtra("bookDetailUrlInfo", bookList.get(0));
        intent.putExtra("searchResultInfo", searchResultInfo);
        intent.putExtra("jsonString", jsonString);
        intent.putExtra("detailUrl", url);
        startActivity(intent);
        return RESULT_OK;
    }

    private void showMessage(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(CaptureISBNLoading.this, resId);
            }
        });
    }
}
