package com.android.common;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the plain screens of the common library: a support FragmentActivity, so subclasses get
 * getSupportFragmentManager() and getSupportLoaderManager().
 */
public class BaseActivity extends FragmentActivity {
}
