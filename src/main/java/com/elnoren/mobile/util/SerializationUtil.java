/*
 * Converts a Serializable object graph to a byte array with Java object streams and back,
 * returning null when either direction fails.
 */
package com.elnoren.mobile.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializationUtil {

    public static byte[] serialize(Serializable obj) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream objectOut;
        try {
            objectOut = new ObjectOutputStream(byteOut);
            objectOut.writeObject(obj);
            objectOut.flush();
            objectOut.close();
            return byteOut.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T extends Serializable> T deserialize(byte[] byteSrc) {
        try {
            if (byteSrc == null || byteSrc.length == 0) {
                return null;
            }

            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteSrc);
            ObjectInputStream objectIn = new ObjectInputStream(byteIn);
            // The cast is unchecked: a wrong T is not caught here but throws ClassCastException
            // where the caller stores the result.
            T obj = (T) objectIn.readObject();
            objectIn.close();
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
