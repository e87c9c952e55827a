/*
 * Fills the public View-typed fields of a view or an Activity by reflection, looking each one up
 * by resource id. Both methods follow the same rule: first use the name from the field's ViewId
 * annotation, then fall back to the field's own name.
 */
package com.elnoren.core.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.annotation.ViewId;

import java.lang.reflect.Field;

/**
 * view注解工具
 */
public class ViewInjector {
	/**
	 * view注解工具
	 * <p>
	 * 
	 * @param obj
	 *            用于注解的View
	 * @param context
	 *            上下文
	 */
	public static <T extends View> void injectViews(T obj, Context context) {
		// getFields returns only public fields, inherited ones included, so private or protected
		// view fields are left untouched.
		Field[] views = obj.getClass().getFields(); 
		for (Field v : views) {
			if (View.class.isAssignableFrom(v.getType())) {
				ViewId ip = v.getAnnotation(ViewId.class);
				View inview = null; 
				if (ip != null) {
					inview = ViewUtils.findView(obj,
							ResourceUtil.getResourceId(context,"id",ip.value()));
				}
				// This runs when there is no annotation or its id found nothing. For example, an
				// annotated field titleView whose lookup gives null is tried again under the id
				// name titleView.
				if (inview == null) {
					inview = ViewUtils.findView(obj,
							ResourceUtil.getResourceId(context,"id",v.getName()));
				}
				try {
					// If both lookups fail, the field is set to null, which overwrites any value
					// it held.
					v.set(obj, inview);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 该方法应用于Activity上，跟上面方法一致。
	 * <p>
	 * 
	 * @param act
	 *            需要注解的Activity
	 */
	public static <T extends View> void injectActivityViews(Activity act) {
		/* 取得该Class的所有视图 */
		Field[] views = act.getClass().getFields();
		for (Field v : views) {
			if (View.class.isAssignableFrom(v.getType())) {
				
				ViewId ip = v.getAnnotation(ViewId.class);
				
				View inview = null;
				
				if (ip != null) {
					inview = ViewUtils.findView(act,
							ResourceUtil.getResourceId(act,"id",ip.value()));
				}
				if (inview == null) {
					inview = ViewUtils.findView(act,
							ResourceUtil.getResourceId(act,"id",v.getName()));
				}
				try {
					v.set(act, inview);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
