/*
 * Streams JSON from an HTTP response body into plain Java objects by reflection. parseEntity opens
 * a reader over the entity, un-gzipping when the Content-Encoding asks for it. parseObject then
 * builds an instance through its no-argument constructor and, key by key, has fillField choose a
 * reader call from the matching field's declared type and pass the value to its setter. Nested
 * objects and lists recurse through parseObject and parseList on the same reader, so each step
 * must consume exactly one JSON value to keep the stream in step. The item class passed to
 * parseEntity stands in for type-variable fields and list elements.
 */
package com.elnoren.mobile.util;

import android.util.Log;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;

import com.alibaba.fastjson.JSONReader;

public class FastJsonParser {
    public static JSONReader openJsonReader(HttpEntity httpEntity) {
        // An unknown length of -1 still goes on to read; only a null entity or an explicit zero
        // length gives null.
        if (httpEntity == null || httpEntity.getContentLength() == 0) return null;
        boolean gzip = false;
        try {
            if (httpEntity != null) {
                Header contentEncoding = httpEntity.getContentEncoding();
                if (contentEncoding != null) {
                    HeaderElement[] codecs = contentEncoding.getElements();
                    for (int i = 0; i < codecs.length; i++) {
                        // A gzip element anywhere among the listed encodings, in any letter case,
                        // selects decompression.
                        if (codecs[i].getName().equalsIgnoreCase("gzip")) {
                            gzip = true;
                            break;
                        }
                    }
                }
            }

            if (gzip) {
                return new JSONReader(new InputStreamReader(new GZIPInputStream(
                        httpEntity.getContent())));
            } else {
                return new JSONReader(new InputStreamReader(
                        httpEntity.getContent(), Charset.forName("UTF-8")));
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T parseEntity(HttpEntity httpEntity, Class<T> clazz, Class itemClazz) {
        Log.d("FastJsonUtil", "\u5f00\u59cb\u89e3\u6790\uff1a" + Thread.currentThread().getName());
        long s = System.currentTimeMillis();
        JSONReader reader = openJsonReader(httpEntity);
        // Null here means no body or a failure opening the stream, and callers get null rather
        // than an exception.
        if (reader == null) return null;
        T result;
        try {
            result = (T) parseObject(clazz, reader, itemClazz);
        } finally {
            reader.close();
        }
        Log.d("FastJsonUtil", "\u89e3\u6790\u65f6\u95f4\uff1a" + (System.currentTimeMillis() - s) + "   ;  "
                + Thread.currentThread().getName());
        return result;
    }


    private static <T> List<T> parseList( Field field, JSONReader reader, Class<T> clazz) {
        Type type = clazz;
        Type genericType = field.getGenericType();
        if (genericType == null) return null;
        // A raw List field, with no type argument, yields null.
        if (genericType instanceof ParameterizedType) {
            if( clazz == null ) {
                // Without an explicit class, the element type is the field's first type argument:
                // a List<Item> field reads Item objects.
                type = ((ParameterizedType)genericType).getActualTypeArguments()[0];
            }
            List<T> list = new ArrayList<T>();
            reader.startArray();
            while (reader.hasNext()) {
                list.add((T)reader.readObject(type));
            }
            reader.endArray();
            return list;
        }
        return null;
    }

    private static Object parseObject( Class clazz, JSONReader reader, Class dataClazz) {
        Object obj = null;
        try {
            reader.startObject();
            // The class needs a no-argument constructor that newInstance can call; otherwise the
            // catch below returns null.
            obj = clazz.newInstance();
            while (reader.hasNext()) {
                // Keys are matched to fields by name through ReflectUtil.findField; a key with no
                // field has its value read and dropped so the next key lines up.
                Field field = ReflectUtil.findField(clazz, reader.readString());
                if (field != null) {
                    fillField(clazz, field, obj, reader, dataClazz);
                } else {
                    // 多余字段
                    reader.readObject();
                }
            }
        } catch (Exception e) {
            // Any failure gives null for the whole object, not a partly filled one.
            obj = null;
            e.printStackTrace();
        } finally {
            reader.endObject();
        }

        return obj;
    }

    private static void fillField(Class clazz, Field field, Object obj, JSONReader reader, Class dataClazz) {
        String fieldName = field.getName();
        Type type = field.getGenericType();
        Class clazzType = field.getType();
        // The setter name is set plus the field name with its first letter upper-cased: field
        // userId gives setUserId, which must take exactly the field's declared type.
        String methodName = "set"
                + fieldName.substring(0, 1).toUpperCase()
                + fieldName.substring(1);
        try {
            Method method = ReflectUtil.findMethod(clazz, methodName,
                    new Class[]{clazzType});
            if(method==null){
                // With no setter, the value is still read so the stream stays aligned with the
                // next key.
                reader.readObject();
            }else if (clazzType == int.class || clazzType == Integer.class) {
                method.invoke(obj, reader.readInteger());
            } else if (clazzType == long.class || clazzType == Long.class) {
                method.invoke(obj, reader.readLong());
            } else if (clazzType == float.class || clazzType == Float.class ||
                    clazzType == double.class || clazzType == Double.class) {
                // Floats and doubles go through readObject with the target class so the reader
                // converts the number to it.
                method.invoke(obj, reader.readObject(clazzType));
            } else if (clazzType == String.class) {
                method.invoke(obj, reader.readString());
            } else if (List.class.isAssignableFrom(clazzType)) {
                method.invoke(obj, parseList(field, reader, dataClazz));
            } else if (clazzType.isPrimitive() || clazzType == Boolean.class) {
                method.invoke(obj, reader.readObject(clazzType));
            } else {
                // A field declared as a type variable, such as T data in a generic wrapper, is
                // built as dataClazz: parseEntity(e, Result.class, User.class) makes data a User,
                // and no item class is passed further down.
                if( type instanceof TypeVariable ) {
                    method.invoke(obj, parseObject(dataClazz, reader, null));
                } else {

                    // Other object fields use their own declared class and pass dataClazz on for
                    // generic fields deeper down.
                    method.invoke(obj, parseObject(clazzType, reader, dataClazz));
                }
            }
        } catch (Exception e) {
            // A failing field is logged and skipped, and the remaining keys still fill the object.
            e.printStackTrace();
        }
    }
}
