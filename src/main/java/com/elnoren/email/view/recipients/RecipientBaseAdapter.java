package com.elnoren.email.view.recipients;

import android.widget.BaseAdapter;

/**
 * 收件人列表适配器的基类
 */
public abstract class RecipientBaseAdapter extends BaseAdapter {
}
