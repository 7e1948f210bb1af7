/*
 * Reads and writes key-value settings in one SharedPreferences file named config, in private mode.
 * Each method opens that file on first use and caches it in a static field, and every put is
 * written through commit.
 */
package com.meldero.am.tws.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SpUtil {

/**
 * Shared by all methods and set only once, so the context passed to later calls is ignored after
 * it is non-null.
 */
private static SharedPreferences sp;
/** 
 * 布尔类型的数据 
 * @param context 上下文环境 
 * @param key  储存节点名称 
 * @param value  储存节点的值 
 */
public static void putBoolean(Context context, String key, boolean value) {
	if (SpUtil.sp == null) {
		SpUtil.sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}
	// commit writes to storage before returning, blocking the calling thread, and its boolean
	// result is dropped.
	sp.edit().putBoolean(key, value).commit();
}
/**
 * Returns defValue when key is absent, while a key stored with another type throws
 * ClassCastException.
 */
public static boolean getBoolean(Context context, String key, boolean defValue) {
	if (SpUtil.sp == null) {
		SpUtil.sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}
	return sp.getBoolean(key, defValue);
}
/** 
 * 字符串数据 
 * @param context 上下文环境 
 * @param key  储存节点名称 
 * @param value  储存节点的值 
 */
public static void putString(Context context, String key, String value) {
	if (SpUtil.sp == null) {
		SpUtil.sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}
	sp.edit().putString(key, value).commit();
}
public static String getString(Context context, String key, String defValue) {
	if (SpUtil.sp == null) {
		SpUtil.sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}
	return sp.getString(key, defValue);
}
/** 
 * 整型数据 
 * @param context 上下文环境 
 * @param key  储存节点名称 
 * @param value  储存节点的值 
 */
public static void putInt(Context context, String key, int value) {
	if (SpUtil.sp == null) {
		SpUtil.sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}
	sp.edit().putInt(key, value).commit();
}
public static int getInt(Context context, String key, int defValue) {
	if (SpUtil.sp == null) {
		SpUtil.sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}
	return sp.getInt(key, defValue);
}
/** 
 * 浮点型数据 
 * @param context 上下文环境 
 * @param key  储存节点名称 
 * @param value  储存节点的值 
 */
public static void putFloat(Context context, String key, float value) {
	if (SpUtil.sp == null) {
		SpUtil.sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}
	sp.edit().putFloat(key, value).commit();
}
public static float getFloat(Context context, String key, float defValue) {
	if (SpUtil.sp == null) {
		SpUtil.sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}
	return sp.getFloat(key, defValue);
}

//Set
public static void putStringSet(Context context, String key, Set<String> value) {
	if (SpUtil.sp == null) {
		SpUtil.sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}
	sp.edit().putStringSet(key, value).commit();
}
/**
 * The returned set belongs to SharedPreferences and must not be modified, so copy it before
 * changing it.
 */
public static Set<String> getStringSet(Context context, String key, Set<String> defValues) {
	if (SpUtil.sp == null) {
		SpUtil.sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}
	return sp.getStringSet(key, defValues);
}

/**
 * Deletes key and commits, so later gets return their default.
 */
public static void remove(Context context, String key){
	if (SpUtil.sp == null) {
		SpUtil.sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}
	sp.edit().remove(key).commit();
}
}
