/*
 * Looks up Android resource ids by name at run time. Most lookups go through
 * Resources.getIdentifier against the context's package name, which returns 0 when no resource
 * matches. getResourceId validates its arguments and dispatches on the type string to one helper
 * per type. Styleable entries cannot be found that way, so they are read by reflection from the
 * generated R$styleable class, with a fixed fallback package.
 */
package com.elnoren.core;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceUtil {

    public static final String TYPE_ANIM = "anim";
    public static final String TYPE_ARRAY = "array";
    public static final String TYPE_ATTR = "attr";
    public static final String TYPE_COLOR = "color";
    public static final String TYPE_DIMEN = "dimen";
    public static final String TYPE_DRAWABLE = "drawable";
    public static final String TYPE_ID = "id";
    public static final String TYPE_LAYOUT = "layout";
    public static final String TYPE_MENU = "menu";
    public static final String TYPE_RAW = "raw";
    public static final String TYPE_STRING = "string";
    public static final String TYPE_STYLE = "style";

    /**
     * Throws IllegalArgumentException for a null context or for a null, empty or whitespace-only
     * type or name; for example ("drawable", "icon") goes to getDrawableId.
     */
    public static final int getResourceId(Context context, String type, String name) {
        if (context == null || type == null || name == null
                || type.trim().equals("") || name.trim().equals("")) {
            throw new IllegalArgumentException();
        }
        if (TYPE_ANIM.equals(type)) {
            return getAnimId(context, name);
        } else if (TYPE_ARRAY.equals(type)) {
            return getArrayId(context, name);
        } else if (TYPE_ATTR.equals(type)) {
            return getAttrId(context, name);
        } else if (TYPE_COLOR.equals(type)) {
            return getColorId(context, name);
        } else if (TYPE_DIMEN.equals(type)) {
            return getDimenId(context, name);
        } else if (TYPE_DRAWABLE.equals(type)) {
            return getDrawableId(context, name);
        } else if (TYPE_ID.equals(type)) {
            return getViewId(context, name);
        } else if (TYPE_LAYOUT.equals(type)) {
            return getLayoutId(context, name);
        } else if (TYPE_MENU.equals(type)) {
            return getMenuId(context, name);
        } else if (TYPE_RAW.equals(type)) {
            return getRawId(context, name);
        } else if (TYPE_STRING.equals(type)) {
            return getStringId(context, name);
        } else if (TYPE_STYLE.equals(type)) {
            return getStyleId(context, name);
        }
        // Types outside the list, such as "bool" or "integer", still resolve through this direct
        // lookup.
        return context.getResources().
                getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The helpers skip the checks that getResourceId makes, so a null context fails with a
     * NullPointerException.
     */
    public static final int getAnimId(Context context, String name) {
        return context.getResources().getIdentifier(name, TYPE_ANIM, context.getPackageName());
    }

    public static final int getArrayId(Context context, String name) {
        return context.getResources().getIdentifier(name, TYPE_ARRAY, context.getPackageName());
    }

    public static final int getAttrId(Context context, String name) {
        return context.getResources().getIdentifier(name, TYPE_ATTR, context.getPackageName());
    }

    public static final int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, TYPE_COLOR, context.getPackageName());
    }

    public static final int getDimenId(Context context, String name) {
        return context.getResources().getIdentifier(name, TYPE_DIMEN, context.getPackageName());
    }

    public static final int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, TYPE_DRAWABLE, context.getPackageName());
    }

    /**
     * TYPE_ID covers ids such as those declared with @+id in layouts.
     */
    public static final int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, TYPE_ID, context.getPackageName());
    }

    public static final int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, TYPE_LAYOUT, context.getPackageName());
    }

    public static final int getMenuId(Context context, String name) {
        return context.getResources().getIdentifier(name, TYPE_MENU, context.getPackageName());
    }

    public static final int getRawId(Context context, String name) {
        return context.getResources().getIdentifier(name, TYPE_RAW, context.getPackageName());
    }

    public static final int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, TYPE_STRING, context.getPackageName());
    }

    public static final int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, TYPE_STYLE, context.getPackageName());
    }

    /**
     * getPackageName gives the application id, which need not equal the package of the generated R
     * class, so if no R$styleable exists under it the fixed package is tried. Each styleable int
     * is an index into its attribute array.
     */
    public static final int getStyleableId(Context context, String name) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(context.getPackageName() + ".R$styleable");
            Field[] fields = clazz.getFields();
            for (Field field : fields) {
                if (field.getName().equals(name)) {
                    // The fields are static, hence get(null); a name matching an int[] array field
                    // throws ClassCastException, which the Throwable handler turns into a 0
                    // result.
                    return (Integer) field.get(null);
                }
            }
        } catch (ClassNotFoundException e) {
            // Only ClassNotFoundException leads to this fallback; any other failure in the first
            // lookup returns 0 directly.
            try {
                clazz = Class.forName("com.elnoren.mobile.R$styleable");
                Field[] fields = clazz.getFields();
                for (Field field : fields) {
                    if (field.getName().equals(name)) {
                        return (Integer) field.get(null);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Also the result when no field has the given name.
        return 0;
    }

    public static String getString2(Context context, int resId) {
        // Resolves through the application context, and throws Resources.NotFoundException for an
        // unknown id.
        return context.getApplicationContext().getResources().getString(resId);
    }

    /**
     * Same reflective lookup as getStyleableId, but it returns the int[] of attribute ids that a
     * declare-styleable defines. It returns null when nothing matches, and the ClassCastException
     * from a matching index field also ends in null.
     */
    public static final int[] getStyleableArray(Context context, String name) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(context.getPackageName() + ".R$styleable");
            Field[] fields = clazz.getFields();
            for (Field field : fields) {
                if (field.getName().equals(name)) {
                    return (int[]) field.get(null);
                }
            }
        } catch (ClassNotFoundException e) {
            try {
                clazz = Class.forName("com.elnoren.mobile.R$styleable");
                Field[] fields = clazz.getFields();
                for (Field field : fields) {
                    if (field.getName().equals(name)) {
                        return (int[]) field.get(null);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

}
