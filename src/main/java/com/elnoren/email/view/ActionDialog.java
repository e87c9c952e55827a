/*
 * Builds a dialog whose confirm and cancel text buttons share one click listener, so the caller
 * tells them apart by the id of the clicked view (tv_confirm or tv_cancel). Builder only carries
 * the context and the listener. build() passes them to the package-private constructor, and the
 * layout is set when the dialog is created.
 */
package com.elnoren.email.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.email.R;

/**
 * 自定义Dialog----------确定和取消(两个按钮)
 *
 */
public class ActionDialog extends Dialog {
    /**
     * Both buttons share this listener, and the dialog itself never dismisses on a click, so the
     * listener must call dismiss if it should close.
     */
    private  View.OnClickListener confirmListener;//所有控件的点击事件
    ActionDialog(Context context, Builder builder) {
        super(context, R.style.dialog_style);
        this.confirmListener = builder.listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_delete_dialog);
        // This runs after setContentView because findViewById needs the inflated layout.
        initButtons();
    }

    /**
     * 初始化button上的事件
     */
    private void initButtons() {
        TextView confimText = (TextView) findViewById(R.id.tv_confirm);
        TextView cancallText = (TextView) findViewById(R.id.tv_cancel);
        // With a null listener, neither button reacts to clicks.
        if(confirmListener!=null){
            confimText.setOnClickListener(confirmListener);
            cancallText.setOnClickListener(confirmListener);
        }
    }

    public static class Builder{
         private Context context;//上下文对象
         private View.OnClickListener listener;//所有控件的点击事件
        public Builder (Context context,View.OnClickListener click) {
            this.context = context;
            this.listener = click;

        }

        /**
         * 根据传入的参数构建自定义对象控件---两个按钮
         * @return
         */
        public ActionDialog build() {
            return new ActionDialog(context, this);
        }
    }
}
