/*
 * Lets an object hand out one Android Button through a single accessor.
 */
package com.elnoren.mobile.contacts;

import android.widget.Button;

public interface ButtonHolder {

	Button getButton();
}
