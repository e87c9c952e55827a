/*
 * Thin wrappers over a shared Gson instance that parse JSON into one object, or into a List of a
 * given element class. ListType supplies the runtime List<T> type that Gson needs, because the
 * generic argument is erased.
 */
package com.elnoren.mobile.group;

import com.gartetor.common.GsonHelper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;

public class JsonUtils {

    public static <T> List<T> parseList(String json, Class<T> clazz) throws JSONException {
        return (List<T>) GsonHelper.getInstance().fromJson(json, new ListType<T>(clazz));
    }

    public static <T> T parseObject(String json, Class<T> clazz) throws JSONException {
        return GsonHelper.getInstance().fromJson(json, clazz);
    }

    /**
     * Describes List<elementType> as a ParameterizedType. The owner is null because List is a
     * top-level type.
     */
    private static class ListType<X> implements ParameterizedType {

        private Class<?> elementType;

        public ListType(Class<X> elementClass) {
            this.elementType = elementClass;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[] {elementType};
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }
}
