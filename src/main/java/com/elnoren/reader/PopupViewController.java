/*
 * Builds a NoteQuickPopup from an anchor view and a popup view so that the inherited
 * PopupController calls have a window to act on. It also forwards background and callback
 * settings, and each call is skipped while the window is null.
 */
package com.elnoren.reader;

import android.view.View;

public   class PopupViewController extends PopupController {
    protected View mPopubView;
    public   PopupViewController(View anchorView, View quickactionPop) {
        mPopubView=quickactionPop;
        mQAWindow = new NoteQuickPopup(anchorView, quickactionPop);
    }
    protected void   initViews(){

    }

    public void changeBackground(int resId){
        if (mQAWindow != null) {
            mQAWindow.changeBackground(resId);
        }
    }
    @Override
    public   void  setAnimStyle(int animstyle){
        if(mQAWindow!=null){
            mQAWindow.setAnimStyle(animstyle);
        }
    }
    public   void   setActionPopListerner(PopupMenuWindow.PopupCallback listerner){
        if(mQAWindow!=null){
            mQAWindow.setCallback(listerner);
        }
    }


}
