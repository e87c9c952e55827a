/*
 * Turns org.json data into beans of a BaseGearBean subclass by matching the bean's public field
 * names to JSON keys. The constructor caches the class's public fields and a template instance.
 * parseList, parseListAt, parseObject and parseObjectAt unwrap a data array and hand it to
 * parseArray, which calls parseBean once per element. parseBean creates a fresh bean, fills its
 * int, long, float, double, boolean and String fields, then calls setJsonData before
 * parseJsonData, so subclass hooks run after the plain fields are set. joinFieldNames builds a
 * comma-separated list of those same field names.
 */
package com.elnoren.fanya.common.model;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBeanParser<T extends BaseGearBean> {

    /**
     * Field types that joinFieldNames lists; fillField handles the same set in its own branches,
     * and fields of any other type, such as lists or nested beans, are left untouched.
     */
    private static final Class[] BASIC_TYPES = new Class[]{
            int.class, Integer.class,
            long.class, Long.class,
            double.class, Double.class,
            float.class, Float.class,
            boolean.class, Boolean.class,
            String.class
    };

    /**
     * getFields returns only public fields, including inherited ones, so private fields are never
     * filled or listed.
     */
    private Field[] fields;
    private Class<T> beanClass;
    /**
     * Used only by joinFieldNames(true) to get extra URL parameters; parsing never touches it and
     * builds new instances instead.
     */
    private T template;

    public JsonBeanParser(Class<T> clazz) {
        this.beanClass = clazz;
        fields = clazz.getFields();
        try {
            // Needs a public no-argument constructor; on failure the exception is printed and
            // template stays null.
            template = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String joinFieldNames() {
        return joinFieldNames(false);
    }

    /**
     * For a bean with public String fields name and url the result is "name,url"; with
     * appendParams true, the template's appendUrlParms string is appended directly with no
     * separator, and a null from it adds nothing.
     */
    public String joinFieldNames(boolean appendParams) {
        StringBuilder sb = new StringBuilder();
        for (Field f : fields) {
            if (isBasicType(f)) {
                sb.append(f.getName());
                sb.append(",");
            }
        }
        // With no basic-typed field the method returns null at once, even when appendParams is
        // true.
        if (sb.length() == 0)
            return null;
        // Drops the trailing comma left by the loop.
        sb.deleteCharAt(sb.length() - 1);
        if (appendParams) {
            String p = template.appendUrlParms();
            if (p != null) {
                sb.append(p);
            }
        }
        return sb.toString();
    }

    /**
     * JsonObject格式为{data:[]}
     *
     * @param jsonObj json数据
     * @return Json数组对象
     */
    public ArrayList<T> parseList(JSONObject jsonObj) {
        if (jsonObj == null)
            return null;

        // optJSONArray gives null both when data is absent and when it holds a non-array, so both
        // cases return null rather than an empty list.
        JSONArray jsonArray = jsonObj.optJSONArray("data");
        if (jsonArray == null) {
            return null;
        } else {
            return parseArray(jsonArray);
        }
    }

    /**
     * 解析JSONArray数组[{T.class},{T.class}]为List列表
     *
     * @param jsonArray JSONArray对象
     * @return ArrayList列表
     */
    public ArrayList<T> parseArray(JSONArray jsonArray) {
        ArrayList<T> results = new ArrayList<T>();
        // A null or empty array yields an empty list, never null.
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // getJSONObject throws for an element that is not an object; the catch prints
                    // it and the loop moves on, so such elements are simply left out.
                    JSONObject jsonChild = jsonArray.getJSONObject(i);
                    T t = parseBean(jsonChild);
                    if (t != null) {
                        results.add(t);
                        // Only beans that parseBean built get the JSON attached.
                        t.setJsonData(jsonChild);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return results;
    }

    public ArrayList<T> parseListAt(JSONObject jsonObj, String key) {
        if (jsonObj == null)
            return null;
        // With key "result", {"result":{"data":[...]}} is unwrapped to the inner object, which is
        // then read like parseList.
        JSONObject child = jsonObj.optJSONObject(key);
        if (child == null)
            return null;
        return parseList(child);
    }

    public T parseBean(JSONObject jsonChild) {
        if (jsonChild == null)
            return null;

        T t = null;
        try {
            // A new instance per element, so beans in one list never share state.
            t = beanClass.newInstance();
            for (Field f : fields) {
                fillField(t, f, jsonChild);
            }
            // The plain fields are set before parseJsonData runs, so that hook can read them, as
            // VideoTest reads questionType.
            t.setJsonData(jsonChild);
            t.parseJsonData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * JsonObject格式为{data:[]}
     *
     * @param jsonObj json数据
     * @return 数组中的第一个对象
     */
    public T parseObject(JSONObject jsonObj) {
        // Only the first element of the data array is returned; the others are parsed and dropped.
        List<T> list = parseList(jsonObj);
        if (list == null || list.isEmpty())
            return null;
        return list.get(0);
    }

    public T parseObjectAt(JSONObject jsonObj, String key) {
        if (jsonObj == null)
            return null;
        List<T> list = parseListAt(jsonObj, key);
        if (list == null || list.isEmpty())
            return null;
        return list.get(0);
    }

    private boolean isBasicType(Field f) {
        Class ft = f.getType();
        for (Class bfc : BASIC_TYPES) {
            // Compares declared types by identity, so int and Integer both match but a field typed
            // Number or Object does not.
            if (ft == bfc)
                return true;
        }
        return false;
    }

    private void fillField(T instance, Field f, JSONObject jsonObj) {
        try {
            // Reflection errors, such as setting a final field, are silently ignored below and the
            // field keeps its previous value.
            Class<?> type = f.getType();
            // Keys are the field names as written, so a JSON key must match the Java field name
            // exactly, case included; missing keys give 0.
            if (type == int.class || type == Integer.class) {
                // Field.set stores the boxed value for wrapper fields and unboxes it for primitive
                // fields; likewise for the other types.
                f.set(instance, jsonObj.optInt(f.getName(), 0));
            } else if (type == float.class || type == Float.class) {
                // optDouble is narrowed to float, so precision is cut and values beyond float
                // range become infinity.
                f.set(instance, (float) jsonObj.optDouble(f.getName(), 0));
            } else if (type == long.class || type == Long.class) {
                f.set(instance, jsonObj.optLong(f.getName(), 0));
            } else if (type == double.class || type == Double.class) {
                f.set(instance, jsonObj.optDouble(f.getName(), 0));
            } else if (type == boolean.class || type == Boolean.class) {
                // optBoolean without a fallback gives false when the key is missing.
                f.set(instance, jsonObj.optBoolean(f.getName()));
            } else if (type == String.class) {
                // A missing key gives optString's default rather than leaving the field null.
                f.set(instance, jsonObj.optString(f.getName()));
            }
        } catch (IllegalArgumentException | IllegalAccessException e) {
        }
    }

}
