/*
 * Hosts the bookshelf screen: it inflates a layout looked up by name, attaches a BookShelfFragment
 * only on first creation, and plays a custom pair of animations when the activity finishes.
 */
package com.elnoren.bookshelf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.core.ResourceUtil;

public class BookShelf extends LegacyFragmentActivity {
	public BookShelf() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "bookshelf_activity"));
		FragmentManager mgr = this.getSupportFragmentManager();
		// Fragment is added under tag "BookShelf" in the layout's "content" view; a rebuilt
		// screen keeps the one the FragmentManager restored.
		if (savedInstanceState != null) {
			return;
		}
		FragmentTransaction trans = mgr.beginTransaction();
		Fragment shelf = new BookShelfFragment();
		trans.add(ResourceUtil.getViewId(this, "content"), shelf, "BookShelf");
		trans.commit();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish() so this pair replaces the default transition: the
		// first animates the screen coming back into view, the second this one leaving.
		overridePendingTransition(ResourceUtil.getResourceId(this, "anim", "scale_in_left"),
				ResourceUtil.getResourceId(this, "anim", "slide_out_right"));
	}
}
