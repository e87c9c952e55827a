/*
 * Reuses the praise list screen for a notice, fetching its praisers from the notice praise URL and
 * titling the list with the praise count.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.ui.NotePraiseListFragment;

public class NoticeDetailFragment extends NotePraiseListFragment {
    private int noticeId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set before super.onActivityCreated so it is already in place if that call builds a URL;
        // -1 when the argument is absent.
        noticeId = getArguments().getInt("noticeId",-1);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected String buildUrl(int offset, int count) {
        return ApiUrls.getNoticePraiseUrl(activity, noticeId + "", offset, count, 0);
    }

    @Override
    protected void updatePraiseHeader() {
        titleBar.titleText.setText(praiseCount + "人觉得这个通知很赞");
    }

}
