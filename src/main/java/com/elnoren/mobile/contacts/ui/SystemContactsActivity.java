/*
 * Shows SystemContactsFragment in the generic container activity by writing the fragment's class
 * name into the launching intent's "fragment" extra before super.onCreate runs.
 */
package com.elnoren.mobile.contacts.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.core.FragmentContainerActivity;

public class SystemContactsActivity extends FragmentContainerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Class clazz = SystemContactsFragment.class;
		String fragmentName = clazz.getName();
		Intent data = getIntent();		
		data.putExtra("fragment", fragmentName);
		super.onCreate(savedInstanceState);
	}	
}
