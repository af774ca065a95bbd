/*
 * Typed read and write helpers over one private SharedPreferences file, SP_INFO. The runtime type
 * of the value or default decides which typed method is called. Writes use apply when the Editor
 * has it and fall back to commit otherwise.
 */
package net.synero.fzfp.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferenceUtils {
	
	/**
	 * 通过反射调用 apply()，不可用时退回 commit()
	 */
	private static class EditorApplier {
		/**
		 * Looked up once, when EditorApplier is first used; it stays null if Editor has no apply
		 * method.
		 */
		private static final Method applyMethod = findApplyMethod();

		private static Method findApplyMethod() {
			Method method = null;

			try {
				method = SharedPreferences.Editor.class.getMethod("apply");
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}

			return method;
		}

		public static void applyEditor(SharedPreferences.Editor editor) {
			try {
				if (applyMethod != null) {
					applyMethod.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// Reached only when apply is missing or its invocation threw, so each edit is saved by
			// exactly one of the two calls.
			editor.commit();
		}
	}

	public static void putPreference(Context context, String key, Object value) {
		SharedPreferences sp = context.getSharedPreferences("SP_INFO",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// Any other type is stored as its toString text, e.g. a Double 1.5 becomes the string
			// "1.5"; a null value cannot be stored this way.
			editor.putString(key, value.toString());
		}
		EditorApplier.applyEditor(editor);
	}

	/**
	 * The default's runtime type picks the getter, so the default must match the stored type. A
	 * default of any other type, or null, returns null without reading, and a key stored under a
	 * different type makes SharedPreferences throw ClassCastException.
	 */
	public static Object getPreference(Context context, String key, Object value) {
		Object ret = null;
		SharedPreferences sp = context.getSharedPreferences("SP_INFO",
				Context.MODE_PRIVATE);
		if (value instanceof String) {
			ret = sp.getString(key, (String) value);
		} else if (value instanceof Integer) {
			ret = sp.getInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			ret = sp.getBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			ret = sp.getFloat(key, (Float) value);
		} else if (value instanceof Long) {
			ret = sp.getLong(key, (Long) value);
		}
		return ret;
	}
}
