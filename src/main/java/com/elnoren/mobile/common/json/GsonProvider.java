/*
 * Lazily builds one Gson on the first getGson call and returns that same instance on every later
 * call. Each numeric type and boolean is registered in both primitive and boxed form against one
 * shared adapter, so an int field and an Integer field are read the same way. String lists are
 * registered under their exact generic types. Because registerTypeAdapter matches a type exactly,
 * other declarations such as Collection<String> keep Gson's default handling.
 */
package com.elnoren.mobile.common.json;

import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendTypeAdapter;
import com.gartetor.common.json.BooleanTypeAdapter;
import com.gartetor.common.json.DoubleTypeAdapter;
import com.gartetor.common.json.FloatTypeAdapter;
import com.gartetor.common.json.IntegerTypeAdapter;
import com.gartetor.common.json.LongTypeAdapter;
import com.gartetor.common.json.StringLinkedListTypeAdapter;
import com.gartetor.common.json.StringListTypeAdapter;
import com.gartetor.common.json.StringTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GsonProvider {
    /**
     * Stays null until the first getGson call; after that the built instance is reused and never
     * replaced.
     */
    private static Gson gson = null;

    private final static IntegerTypeAdapter intAdapter = new IntegerTypeAdapter();
    private final static LongTypeAdapter longAdapter = new LongTypeAdapter();
    private final static FloatTypeAdapter floatAdapter = new FloatTypeAdapter();
    private final static DoubleTypeAdapter doubleAdapter = new DoubleTypeAdapter();
    private final static BooleanTypeAdapter booleanAdapter = new BooleanTypeAdapter();
    private final static StringTypeAdapter stringAdapter = new StringTypeAdapter();
    private final static StringListTypeAdapter listAdapter = new StringListTypeAdapter();
    private final static StringLinkedListTypeAdapter linkedListAdapter = new StringLinkedListTypeAdapter();
    private final static DynamicRecommendTypeAdapter dynamicRecommendAdapter = new DynamicRecommendTypeAdapter();

    public static Gson getGson() {
        if (gson == null) {
	        // The anonymous TypeToken subclasses capture the full generic type, so List<String>
	        // gets the list adapter while a raw List or a List of another element type does not.
	        // ArrayList<String> shares the List adapter, whereas LinkedList<String> has its own.
	        gson = new GsonBuilder()
                    .registerTypeAdapter(int.class, intAdapter)
		            .registerTypeAdapter(Integer.class, intAdapter)
		            .registerTypeAdapter(long.class, longAdapter)
		            .registerTypeAdapter(Long.class, longAdapter)
		            .registerTypeAdapter(float.class, floatAdapter)
		            .registerTypeAdapter(Float.class, floatAdapter)
		            .registerTypeAdapter(double.class, doubleAdapter)
		            .registerTypeAdapter(Double.class, doubleAdapter)
		            .registerTypeAdapter(boolean.class, booleanAdapter)
		            .registerTypeAdapter(Boolean.class, booleanAdapter)
		            .registerTypeAdapter(String.class, stringAdapter)
		            .registerTypeAdapter(new TypeToken<List<String>>() {
		            }.getType(), listAdapter)
		            .registerTypeAdapter(new TypeToken<ArrayList<String>>() {
		            }.getType(), listAdapter)
		            .registerTypeAdapter(new TypeToken<LinkedList<String>>() {
		            }.getType(), linkedListAdapter)
		            .registerTypeAdapter(DynamicRecommend.class, dynamicRecommendAdapter)
		            .create();
        }
        return gson;
    }
}
