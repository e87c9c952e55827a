/*
 * Progress dialog whose message comes from a string resource id given to newInstance. The id
 * travels in the fragment arguments under "resKey", is read back in onCreate, and is returned by
 * getMessageResId when the base class builds the dialog.
 */
package com.elnoren.email.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

public class ResProgressDialogFragment extends BaseProgressDialogFragment {
    private int resId;

    public static ResProgressDialogFragment newInstance(int type){
        ResProgressDialogFragment dialogFragment = new ResProgressDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("resKey", type);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments, resId keeps its default of 0.
        if (arguments!=null){
            resId=arguments.getInt("resKey");
        }
        // Restored after a turn, nothing would close it: the work reports to the screen that started it.
        if (savedInstanceState!=null){
            // With showsDialog false, DialogFragment does not call onCreateDialog, so no dialog is
            // built before the fragment is removed; the state-loss variant avoids throwing when
            // state has already been saved.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected int getMessageResId() {
        return resId;
    }

    @Override
    public void showIn(FragmentManager fm) {
        show(fm,"showDialog");
    }
}
