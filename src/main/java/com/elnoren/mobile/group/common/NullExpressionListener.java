/*
 * Implements every ChatAttachListener callback as a no-op, with onTextInput returning false. It
 * can be passed where a listener is required and all input events should be dropped.
 */
package com.elnoren.mobile.group.common;

import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.ui.ChatAttachListener;
import com.elnoren.mobile.chat.util.SmileUtils;

/**
 * 表情选择接口的空实现
 */
public class NullExpressionListener implements ChatAttachListener {
	@Override
	public boolean onTextInput(CharSequence cur) {
		return false;
	}

	@Override
	public void onAttachItemClick(int pos) {

	}

	@Override
	public void onSmileSelected(SmileUtils.SmileEntry smileInfo) {

	}

	@Override
	public void onExpressionSelected(ExpressionInfo exInfo) {

	}

	@Override
	public void onDeleteClick() {

	}
}
