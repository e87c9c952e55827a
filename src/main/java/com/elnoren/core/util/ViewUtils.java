/*
 * Static helpers, plus one instance method, for Android code: building an object from a Cursor row
 * through its one-argument setters, walking up a view's parent chain, finding views by id, reading
 * and writing SharedPreferences values, and deleting a file tree. The Cursor path runs
 * fillFromCursor, then getSetters, then CursorSetter.create, and the setter map built for a class
 * is kept in settersCache for later calls.
 */
package com.elnoren.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

public class ViewUtils{
	private static final String logTag = "o";

	/**
	 * 实体缓存
	 */
	private static HashMap<Class<?>, HashMap<String, CursorSetter>> settersCache = new HashMap<Class<?>, HashMap<String, CursorSetter>>();
	
	/**
	 * 将Cursor根据columns创建一个指定类型的对象（T类型）
	 * @param <T>
	 * @param c 制定的Cursor对象
	 * @param columns Cursor中指定的列
	 * @param t 创建的对象类型
	 * @return 根据columns创建的一个指定类型的对象（T类型）
	 */
	public static <T> T fillFromCursor(Class<T> t, Cursor c, String[] columns) {
		T retobj = null;
		try {
			// newInstance needs an accessible no-argument constructor; otherwise the failure is
			// only logged.
			retobj = t.newInstance();
		} catch (Exception ex) {
			Log.e(logTag, null, ex);
			retobj = null;
		}

		HashMap<String, CursorSetter> setters = getSetters(t);

		for (String s : columns) {
			// Lowercasing matches columns to setters regardless of case: a column "UserName" and a
			// setter setUsername both become the key "username".
			CursorSetter setter = setters.get(s.toLowerCase(Locale.ROOT));
			// A column without a matching setter of a supported type aborts the whole fill with an
			// error instead of being skipped.
			if (setter == null)
				throw new IllegalAccessError("Can't find \"" + s + "\"+ setter for " + t + ".");
			try {
				// Each column is read and set on its own, so a failure in one column is logged and
				// the remaining columns are still filled.
				setter.method.invoke(retobj, setter.getValue(c, s));
			} catch (Exception ex) {
				Log.e(logTag, null, ex);
			}
		}

		return retobj;
	}

	/**
	 * 根据指定类型的映射缓存中查出对应实体对应的setter（映射缓存），
	 * 
	 * 若无结果，则将其遍历一遍：获取到参数为1且名字以"set"开头的方法，并将每个方法放入新建的映射表中
	 * 将setters放入缓存
	 * 
	 * @param t
	 */
	private static HashMap<String, CursorSetter> getSetters(Class<?> t) {
		HashMap<String, CursorSetter> ret = settersCache.get(t);
		if (ret == null) {
			ret = new HashMap<String, CursorSetter>();

			Method[] methods = t.getMethods();
			for (Method m : methods) {
				String name = m.getName();
				if (name.startsWith("set")) {
					Class<?>[] args = m.getParameterTypes();
					if (args.length == 1) {
						// The key is the text after "set", lowercased: setAge gives "age". When
						// two overloads both have supported types, the one that comes later from
						// getMethods replaces the earlier.
						String fieldname = name.substring(3).toLowerCase(Locale.ROOT);
						CursorSetter setter = CursorSetter.create(m, args[0]);
						if (setter != null)
							ret.put(fieldname, setter);
					}
				}
			}
			// The map is cached even when it is empty, so a class with no usable setters is not
			// scanned again.
			settersCache.put(t, ret);
		}

		return ret;
	}

	/**
	 * 获取view的父view
	 * @param view
	 * @return 取view的父view
	 */
	public static View getParentView(View view) {
		return getAncestorView(view, 0);
	}
	
	/**
	 * 获取第deep级父view
	 * @param view
	 * @param deep view的深度
	 * @return 第deep级父view，如果在deep的深度存在的话
	 */
	public static View getAncestorView(View view, int deep) {
		if(deep<-1) {
			throw new IllegalArgumentException("deep must be >= -1 ");
		}
		//父级View
		if(deep==0){
			//直接退回1级
			return (View) view.getParent();
		}
		
		if( -1 == deep){
			//根View节点
			return view.getRootView();
		}
		
		//多级
		ViewParent parent = view.getParent();
		// Here deep counts ancestors above the direct parent. The loop first steps to the
		// grandparent with idx 1, so deep 1 returns the grandparent and deep 2 the
		// great-grandparent; the result is null if the chain ends first.
		int idx=1;
		while( parent != null && (parent=parent.getParent()) != null ){
			if(idx++==deep){
				return (View) parent;
			}
		}
		return null;
	}

	/**
	 * 根据ID查找子视图
	 * 
	 * @param view
	 *            用于搜索变量的视图
	 * @param id
	 *            对应XML中的ID值
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T findView(View view, int id) {
		/* 找到子视图 */
		return (T)view.findViewById(id);
	}

	/**
	 * 根据ID查找Activity中的视图
	 * 
	 * @param act
	 *            用于搜索变量的Activity
	 * @param id
	 *            对应XML中的ID值
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T findView(Activity act, int id) {
		/* 找到子视图 */
		return (T)act.findViewById(id);
	}
	
	/**
	 * 保存数据(SharedPreferences)
	 */
	public static void putPreference(Context context,String settingName,String keyName,Object value){
		
		// The value's class name picks the editor call, so value must not be null. A type outside
		// the five handled, such as Double, writes nothing, though commit still runs.
		String type=value.getClass().getName().toLowerCase(Locale.ROOT);
		SharedPreferences settings = context.getSharedPreferences(settingName, Context.MODE_PRIVATE);
        //获取编辑器
        SharedPreferences.Editor editor = settings.edit();
        //根据值的类型写入SharedPreferences
        if("java.lang.integer".equals(type)){//整形
        	editor.putInt(keyName,(Integer)value);    
        }
        else if("java.lang.boolean".equals(type)){//布尔型
        	editor.putBoolean(keyName,(Boolean)value);
        }
        else if("java.lang.string".equals(type)){  //字符
        	editor.putString(keyName,(String)value);
        }
        else if("java.lang.float".equals(type)){ //浮点
        	editor.putFloat(keyName,(Float)value);
        }
        else if("java.lang.long".equals(type)){ //长整形
        	editor.putLong(keyName,(Long)value);
        }
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        editor.commit();             
	}
	
	/**
	 * 从（SharedPreferences）中获取数据
	 */
	public static int getIntPreference(Context context,String settingName,String keyName){
		SharedPreferences settings = context.getSharedPreferences(settingName, Context.MODE_PRIVATE);
		// A missing key gives 0, the same default getInt would return.
		if(settings.contains(keyName)){
			return settings.getInt(keyName, 0);
		}
		return 0;
	}
	/**
	 * 从（SharedPreferences）中获取数据
	 */
	public static String getStringPreference(Context context,String settingName,String keyName){
		SharedPreferences settings = context.getSharedPreferences(settingName, Context.MODE_PRIVATE);
		return settings.getString(keyName, "");
	}
	/**
	 * 从（SharedPreferences）中获取数据
	 */
	public static boolean getBooleanPreference(Context context,String settingName,String keyName){
		SharedPreferences settings = context.getSharedPreferences(settingName, Context.MODE_PRIVATE);
		return settings.getBoolean(keyName, false);
	}
	
	/**
	 * cursor赋值
	 */
	static abstract class CursorSetter {
		Method method;
		CursorSetter(Method m) {
			method = m;
		}

		abstract Object getValue(Cursor c, String column);

		/**
		 * Chooses a reader by the setter's parameter type name; "[B" is the JVM name for byte[].
		 * Boxed types such as Integer, and boolean, get null, so getSetters leaves those setters
		 * out.
		 */
		static CursorSetter create(Method m, Class<?> t) {
			if ("int".equals(t.getName())) {
				return new CursorSetter(m) {
					Object getValue(Cursor c, String column) {
						return c.getInt(c.getColumnIndex(column));
					}
				};
			} else if ("java.lang.String".equals(t.getName())) {
				return new CursorSetter(m) {
					Object getValue(Cursor c, String column) {
						return c.getString(c.getColumnIndex(column));
					}
				};
			} else if ("float".equals(t.getName())) {
				return new CursorSetter(m) {
					Object getValue(Cursor c, String column) {
						return c.getFloat(c.getColumnIndex(column));
					}
				};
			} else if ("short".equals(t.getName())) {
				return new CursorSetter(m) {
					Object getValue(Cursor c, String column) {
						return c.getShort(c.getColumnIndex(column));
					}
				};
			} else if ("long".equals(t.getName())) {
				return new CursorSetter(m) {
					Object getValue(Cursor c, String column) {
						return c.getLong(c.getColumnIndex(column));
					}
				};
			} else if ("[B".equals(t.getName())) {
				return new CursorSetter(m) {
					Object getValue(Cursor c, String column) {
						return c.getBlob(c.getColumnIndex(column));
					}
				};
			} else if ("double".equals(t.getName())) {
				return new CursorSetter(m) {
					Object getValue(Cursor c, String column) {
						return c.getDouble(c.getColumnIndex(column));
					}
				};
			}
			
			return null;
		}
	}
	
	/**
	 * 删除指定目录下文件及目录
	 * @param file 要删除的文件或目录
	 * @return 存在并已处理返回1，不存在返回0
	 */
	public int deleteRecursively(File file) { 
		if(file.exists()){
			if (file.isFile()){  //如果是文件，删除
				file.delete();
			}else if (file.isDirectory()) { //如果是目录
				File files[] = file.listFiles(); //声明目录下所有的文件 files[];
				// listFiles gives null if the directory can't be read, and then the loop is
				// skipped.
				for (int i = 0; files != null && i < files.length; i++) { //遍历目录下所有的文件
					// Children are removed first because File.delete fails on a non-empty
					// directory.
					this.deleteRecursively(files[i]); //把每个文件用这个方法进行迭代
				}
				file.delete(); //删除目录本身
			}
			// Returns 1 whenever the file existed, whether or not the deletes succeeded.
			return 1;
		}else {
			System.out.println("file not exist:"+file);
			return 0;
		}
	}
}
