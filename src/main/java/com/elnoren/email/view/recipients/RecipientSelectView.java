/*
 * Recipient token field: typed text becomes a Recipient built from that text alone, and each token
 * shows the recipient's name, or its email when the name is empty.
 */
package com.elnoren.email.view.recipients;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elnoren.email.bean.Recipient;

/**
 * 收件人输入框：每个收件人是一个标记，显示姓名（没有姓名时显示邮箱）
 */
public class RecipientSelectView extends TokenCompleteTextView<Recipient> {

    public RecipientSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 直接输入的文字成为只有地址的收件人（地址是否有效由发送前的检查判断）
     */
    @Override
    protected Recipient defaultObject(String completionText) {
        String address = completionText.replace(",", "").trim();
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        return new Recipient(address, address);
    }

    @Override
    protected String getTokenText(Recipient recipient) {
        return TextUtils.isEmpty(recipient.getName()) ? recipient.getEmail() : recipient.getName();
    }
}
