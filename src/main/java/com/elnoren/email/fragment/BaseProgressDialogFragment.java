/*
 * Base for progress-dialog fragments. Subclasses supply the message resource id and the way they
 * are shown, and onCreateDialog builds the ProgressDialog from that id and keeps it so that
 * dismissProgress can close it later.
 */
package com.elnoren.email.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.elnoren.email.utils.DialogUtils;
import com.elnoren.email.utils.ResourceUtils;

public abstract class BaseProgressDialogFragment extends DialogFragment {

    protected ProgressDialog progressDialog;

    protected abstract int getMessageResId();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogUtils.init();
        progressDialog=DialogUtils.showProgressDialog(getActivity(), ResourceUtils.getString5(getActivity(), getMessageResId()));
        return progressDialog;
    }

    /**
     * progressDialog stays null until onCreateDialog has run, so an early call does nothing, as
     * does a call when the dialog is already hidden.
     */
    public void dismissProgress(){
        if (progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    public abstract void showIn(FragmentManager fm);
}
