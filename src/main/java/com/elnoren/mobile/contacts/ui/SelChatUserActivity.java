package com.elnoren.mobile.contacts.ui;

import com.elnoren.core.LegacyFragmentActivity;

/****
 * 选择聊天用户类
 * 
 */
public class SelChatUserActivity extends LegacyFragmentActivity {
}
