/*
 * Looks up resource ids by name at run time in the app's own package, and offers static shortcuts
 * for reading strings, dimensions and colors by id.
 */
package com.elnoren.email.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.DimenRes;

public class ResourceUtils {
    private Resources resources;
    private String packageName;
    public ResourceUtils(Context context) {
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
    }


    /**
     * getIdentifier returns 0 when no resource of that name and type exists, so callers must check
     * for 0 before using an id from any of these getters.
     */
    public int getDrawableId(String name){
        return resources.getIdentifier(name, "drawable", packageName);
    }

    public int getStringId(String name){
        return resources.getIdentifier(name, "string", packageName);
    }

    public int getLayoutId(String name){
        return resources.getIdentifier(name, "layout", packageName);
    }

    public int getAnimId(String name){
        return resources.getIdentifier(name, "anim", packageName);
    }

    public int getColorId(String name){
        return resources.getIdentifier(name, "color", packageName);
    }

    public int getDimenId(String name){
        return resources.getIdentifier(name, "dimen", packageName);
    }

    public int getAttrId(String name){
        return resources.getIdentifier(name, "attr", packageName);
    }

    public int getStyleableId(String name){
        return resources.getIdentifier(name, "styleable", packageName);
    }

    public int getViewId(String name){
        return resources.getIdentifier(name, "id", packageName);
    }

    public static String getString5(Context context, int strId){
        return context.getApplicationContext().getResources().getString(strId);
    }

    /**
     * getDimension gives the pixel value as an unrounded float, while getDimensionPixelSize2
     * rounds it to whole pixels and gives at least 1 for a non-zero size.
     */
    public static float getDimension2(Context context, @DimenRes int id){
        return context.getResources().getDimension(id);
    }

    public static int getDimensionPixelSize2(Context context, @DimenRes int id){
        return context.getResources().getDimensionPixelSize(id);
    }

    public static int getColor3(Context context, int id) {
        return context.getResources().getColor(id);
    }


}
