/*
 * A fragment whose view is the blank card layout, inflated without a parent. It keeps no state and
 * reads no arguments.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;

public class BlankCardFragment extends BaseFragment {

    public BlankCardFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_blank_card, null);
    }

}
