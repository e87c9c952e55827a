/*
 * Extends NumberPicker with only one addition, setDividerColor. It finds NumberPicker's private
 * mSelectionDivider field by reflection and replaces it with a solid ColorDrawable.
 */
package com.elnoren.mobile.fanya.flower;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

public class NumberPickerEx extends NumberPicker {
	
	public NumberPickerEx(Context context) {
		super(context);
	}

	public NumberPickerEx(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	// replaces the private divider drawable of NumberPicker via reflection
	public void setDividerColor(int color){
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();  
        for (Field pf : pickerFields) {  
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);  
                try {
					pf.set(this, new ColorDrawable(getResources().getColor(color)));
				} catch(IllegalArgumentException e) {
					e.printStackTrace();
				} catch(Resources.NotFoundException e) {
					e.printStackTrace();
				} catch(IllegalAccessException e) {
					e.printStackTrace();
				}
                // Stops after the first field with a matching name.
                break;  
            }  
        } 
	}

}
