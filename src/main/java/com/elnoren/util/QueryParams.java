/*
 * Splits a query string on '&' and then on the first '=' into a map from each key to all its
 * values, in the order they appear; for example "a=1&b&a=2" gives a -> ["1","2"] and b -> [""].
 * parseQuery builds a new map on each non-empty input and leaves the previous map in place on null
 * or empty input. getFirstValue reads from whichever map is current.
 */
package com.elnoren.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析URL参数。
 */

public class QueryParams {
    /**
     * Empty until parseQuery succeeds, so getFirstValue gives null for every key before that.
     */
    private Map<String, String[]> params = new HashMap<String, String[]>();
    private String rawQuery;

    public QueryParams() {

    }

    /**
     * @Description: 将形如"key=value&key1=value1&key2"的参数字符串解析到params中。
     *               params: 参数的'键'->值列表映射表
     *               
     * @param query
     *            请求的参数字符串, 即链接中去除#page和host, path的剩余字符串 
     * @return int -3-> 解析错误
     *             -1 -> 参数为空
     *             0 成功
     */
    public int parseQuery(String query) {
        if (query == null || query.length() == 0)
            return -1;

        if (query == null || (query.length() == 0))
            return -3;

        // A new map on every successful call keeps keys from an earlier query from mixing into
        // this one.
        params = new HashMap<String, String[]>();

        int begin_pos = 0;
        int next_pos = 0;
        // Each pass consumes one segment. next_pos is the index just past the '&' found, or 0 when
        // indexOf returns -1, and 0 ends the loop after the last segment. A trailing '&', as in
        // "a=1&", leaves an empty last segment that is stored as key "" with value "".
        do {
            // 在当前的url片段中寻找参数分隔符'&'
            next_pos = query.indexOf('&', begin_pos) + 1;
            String keyValueStr;
            if (next_pos > 0) { // 若找到了, 则当前要解析的url片段范围 为begin_pos到'&'前一个位置
                keyValueStr = query.substring(begin_pos, next_pos - 1);
                begin_pos = next_pos;
            } // 否则, 为从当前位置到结尾的子字符串
            else
                keyValueStr = query.substring(begin_pos);

            // 以第一个"="为分隔符解析为[key, value]字符串数组, value可为空
            String[] keyValue = keyValueStr.split("=", 2);

            // A segment such as "=v" yields the key "", and "k=a=b" yields key k with value "a=b",
            // because the split stops at two parts.
            String key = keyValue[0];
            String value = "";
            if (keyValue.length == 1)
                value = "";
            else
                value = keyValue[1];

            // 一个键对应多个值的情况(第二次遇到这个键，或之后)
            if (params.containsKey(key)) {
                // A repeated key grows its array by one through a copy, so values stay in query
                // order: the second "a" turns ["1"] into ["1","2"].
                String[] oldValueArray = params.get(key);
                int oldSize = oldValueArray.length;
                String[] newValueArray = new String[oldSize + 1];
                System.arraycopy(oldValueArray, 0, newValueArray, 0, oldSize);
                newValueArray[oldSize] = value;
                params.put(key, newValueArray);
            } else {
                String[] newValueArray = new String[1];
                newValueArray[0] = value;
                params.put(key, newValueArray);
            }
        } while (next_pos > 0);
        // Every non-empty query reaches this return.
        return 0;
    }

    /**
     * Returns the value from the key's first occurrence. A key written without '=' returns ""
     * rather than null, so null means only that the key is absent.
     */
    public String getFirstValue(String key) {

        String[] values = params.get(key);
        if (values != null && values.length > 0)
            return values[0];
        else
            return null;
    }
}
