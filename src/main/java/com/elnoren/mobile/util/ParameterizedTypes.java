/*
 * Builds a ParameterizedType at runtime from a raw class and type arguments, for a top-level
 * generic type since the owner is always null; getActualTypeArguments returns the very array
 * passed in.
 */
package com.elnoren.mobile.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ParameterizedTypes {

    public static ParameterizedType newParameterizedType(final Class rawType, final Type...typeArguments) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }
}
