package com.elnoren.mobile.group.ui;

import com.elnoren.core.LegacyFragmentActivity;

/**
 * Base of the group screens that host fragments and loaders.
 */
public class GroupBaseActivity extends LegacyFragmentActivity {
}
