/*
 * Builds a tree that describes a Java class for native code. Each node holds the class, its name
 * with dots replaced by slashes, and a child node for each public field whose type, or array
 * element type, TypeUtils does not count as basic. String and nested classes (names containing
 * "$") get no children. getSubParm walks the tree along a dotted field path, and getSubParmType
 * returns that node's slash name, or "" when the path does not resolve.
 */
package com.elnoren.util;

import java.lang.reflect.Field;
import java.util.HashMap;

public class JniParm {
    public HashMap<String, JniParm> parms = new HashMap<String, JniParm>();
    public Class<?> parmClass;
    public String className;

    public JniParm(Class<?> parmClass) {
        this.parmClass = parmClass;
        init();
    }

    public void init() {
        // Slash form of the binary name as JNI's FindClass expects, e.g.
        // "com.elnoren.util.JniParm" becomes "com/elnoren/util/JniParm".
        className = parmClass.getName().replaceAll("\\.", "/");
        // String 与内部类不展开字段
        if (String.class.equals(parmClass) || parmClass.getName().contains("$")) {
            return;
        }
        // getFields returns public fields only, inherited ones included, so non-public fields
        // never become children.
        Field[] fields = parmClass.getFields();
        for (Field f : fields) {
            Class<?> fieldClass = f.getType();
            if (fieldClass.isArray()) {

                // An array field is described by its element type, so an array of a basic type is
                // skipped in the same way as the basic type itself.
                fieldClass = fieldClass.getComponentType();
            }
            if (TypeUtils.isBasicType(fieldClass)) {
                continue;
            }
            String fieldName = f.getName();
            JniParm parm = new JniParm(fieldClass);
            parms.put(fieldName, parm);
        }
    }

    // 获取以点分隔的子路径对应的JniParm
    public JniParm getSubParm(String path) {

        JniParm r;
        if (path == null) {
            return null;
        }
        // For example, "a.b" looks up the child named a, and then that child's child named b.
        String keys[] = path.split("\\.");
        r = this;
        for (String key : keys) {
            r = r.parms.get(key);
            if (r == null) {
                return null;
            }
        }
        return r;
    }

    public String getSubParmType(String path) {

        JniParm parm = getSubParm(path);
        if (parm == null) {
            // An unresolved path returns an empty string here, while getSubParm returns null.
            return "";
        }
        return parm.className;
    }

}
