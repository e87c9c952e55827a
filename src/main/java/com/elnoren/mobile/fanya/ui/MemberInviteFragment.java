package com.elnoren.mobile.fanya.ui;

import android.support.v4.app.Fragment;

/**
 * Screen part that invites students into a course (StudentInvitePopup takes the text and
 * registers itself as the finish listener). Its invite screen is not written yet, so nothing
 * reaches onFinished so far.
 */
public class MemberInviteFragment extends Fragment {

    public interface OnFinishListener {
        void onFinished();
    }

    private OnFinishListener onFinishListener;

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }
}
