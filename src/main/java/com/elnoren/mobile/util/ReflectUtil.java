/*
 * Finds and uses methods and fields by name through reflection, including private and inherited
 * ones. The lookups walk from a class up its superclass chain, stopping before Object, and the
 * invoke, get and set helpers call setAccessible and report failures by printing the stack trace.
 */
package com.elnoren.mobile.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {

    public static Method findMethod(Class<?> aClass,
                                    String name, Class<?>... params) {
        Class<?> search = aClass;
        Method resultMethod = null;
        // The first declaring class wins, so a subclass member hides a same-named one higher up;
        // when nothing matches, the walk reaches Object and null is returned. Members declared on
        // Object itself are never found.
        while (search != Object.class) {
            try {
                resultMethod = search.getDeclaredMethod(name, params);
                break;
            } catch (Exception e) {
                search = search.getSuperclass();
            }
        }
        return resultMethod;
    }

    public static Object invokeMethod(Object target, String method,
                                      Class<?>[] parameterTypes, Object[] parameters) {
        // The runtime class of target starts the search, so target must not be null; a missing
        // method or a failed call both return null, the same as a method that returns null.
        Method internalMethod = findMethod(target.getClass(), method, parameterTypes);
        Object res = null;
        if (internalMethod != null) {
            internalMethod.setAccessible(true);
            try {
                res = internalMethod.invoke(target, parameters);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    public static Field findField(Class<?> aClass, String name) {
        Class<?> search = aClass;
        Field resultField = null;
        while (search != Object.class) {
            try {
                resultField = search.getDeclaredField(name);
                break;
            } catch (Exception e) {
                search = search.getSuperclass();
            }
        }
        return resultField;
    }

    public static void setFieldValue(Object target, String field, Object value) {
        // Expects the field to be declared in target's class or a superclass below Object.
        Field targetField = findField(target.getClass(), field);
        targetField.setAccessible(true);
        try {
            targetField.set(target, value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static Object getFieldValue(Object target, String field) {
        Field targetField = findField(target.getClass(), field);
        targetField.setAccessible(true);
        try {
            return targetField.get(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
