/*
 * Keeps small app values in two private SharedPreferences files behind a lazily built singleton: a
 * default file named by FILE_NAME and a location file named by LOCATION. init must run with a
 * Context before any other call, because it opens both files and caches one Editor for each. The
 * put methods choose a typed setter from the runtime class of the value and write at once through
 * SharedPreferencesCompat. The get methods choose the typed getter from the class of the default
 * they are given. remove, clear, contains and getAll act on the default file only.
 */
package com.weltelor.chenaxiu.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * SharedPreferences工具类
 *
 */
public class SPUtils {

    /**
     * Null until init runs, so every method that reads or writes the default file throws
     * NullPointerException before then.
     */
    private SharedPreferences sp;
    /**
     * Opened with the LOCATION constant as its file name.
     */
    private SharedPreferences sp_location;

    /**
     * One cached Editor per file is reused for every write, and each write is applied at once.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences.Editor editor_location;

    /**
     * Made on the first getInstance call; after that the same object, with the same cached files,
     * serves every caller.
     */
    private static SPUtils spUtils;

    public final static String FILE_NAME = "share_data";

    public static final String CITY = "current_city"; // 城市
    public static final String LATITUDE = "latitude"; // 纬度
    public static final String LONGITUDE = "longitude"; // 经度
    public static final String RADIUS = "RADIUS"; // 半径
    public static final String LOCATION = "location"; // 位置信息文件名
    public static final String ADDRESS = "current_address";
    /**
     * The _TEMP keys are distinct strings, so a value stored under one never appears under its
     * plain twin.
     */
    public static final String CITY_TEMP = "current_city_for_temp"; // 城市
    public static final String LATITUDE_TEMP = "latitude_for_temp"; // 纬度
    public static final String LONGITUDE_TEMP = "longitude_for_temp"; // 经度
    public static final String RADIUS_TEMP = "RADIUS_for_temp"; // 半径
    public static final String ADDRESS_TEMP = "current_address_for_temp";


    public final static String USER_INFO = "user_info"; // 用户信息
    public final static String USER_NAME = "username"; // 用户姓名
    public final static String USER_NICKNAME = "user_nickname"; // 用户昵称
    public final static String USER_AVATAR_URL = "user_avatar_id"; // 用户头像url


    /**
     * The value is "user_id" here, while URLs.CUSTOMER_ID holds "customerId", so the two constants
     * are not interchangeable as keys.
     */
    public final static String CUSTOMER_ID = "user_id"; // 用户id

    public final static String PHONE = "phone"; // 电话号码
    public final static String CODE = "code"; // 验证码
    public final static String UUID = "uuid"; // UUID
    public final static String CAR_BRAND = "car_brand";//选择的车品牌
    public final static String CAR_SERIE = "carSerie";//选择的车型,名称

    public static final String CAR_LOGO = "car_logo";//车标

    private SPUtils(){}

    /** 单例创建 */
    public static SPUtils getInstance() {
        if (spUtils == null){
            spUtils = new SPUtils();
        }
        return spUtils;
    }

    /**
     * 初始化SharedPreferences
     *
     * @param context
     */
    public void init(Context context) {
        // Each handle is made only while it is still null, so a second init with another Context
        // keeps the first files and editors.
        if (sp == null){
            sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
        if (editor == null){
            editor = sp.edit();
        }

        if (sp_location == null){
            sp_location = context.getSharedPreferences(LOCATION, Context.MODE_PRIVATE);
        }
        if (editor_location == null){
            editor_location = sp_location.edit();
        }
    }

    /**
     * 添加一条对象值（默认数据）
     *
     * @param key
     * @param object
     */
    public void put(String key, Object object) {

        // The branch order maps the runtime type to the stored type. For example, a Double 1.5
        // matches no branch and is stored as the String "1.5". A null value reaches
        // object.toString() and throws NullPointerException.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }

        SharedPreferencesCompat.apply(editor);
    }


    /**
     * 添加一条对象值（位置信息）
     *
     * @param key
     * @param object
     */
    public void putLocation(String key, Object object) {
        if (object instanceof String) {
            editor_location.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor_location.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor_location.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor_location.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor_location.putLong(key, (Long) object);
        } else {
            editor_location.putString(key, object.toString());
        }
        SharedPreferencesCompat.apply(editor_location);
    }


    /**
     * 返回对象值 （默认数据）
     * @param object
     * @return
     */
    public Object get(String key, Object object) {
        // The default picks both the getter and the result type: get(CUSTOMER_ID, 0) returns the
        // stored int, or 0 when the key is absent. SharedPreferences throws ClassCastException if
        // the key holds another type, so reading the "1.5" string above with a Float default
        // fails. A Double or null default returns null without touching the file.
        if (object instanceof String) {
            return sp.getString(key, (String) object);
        } else if (object instanceof Integer) {
            return sp.getInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            return sp.getFloat(key, (Float) object);
        } else if (object instanceof Long) {
            return sp.getLong(key, (Long) object);
        } else {
            return null;
        }
    }

    /**
     * 返回对象值 （位置信息）
     * @param object
     * @return
     */
    public Object getLocation(String key, Object object){
        // Uses the same type rules as get, but reads the location file.
        if (object instanceof String) {
            return sp_location.getString(key, (String) object);
        } else if (object instanceof Integer) {
            return sp_location.getInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            return sp_location.getBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            return sp_location.getFloat(key, (Float) object);
        } else if (object instanceof Long) {
            return sp_location.getLong(key, (Long) object);
        } else {
            return null;
        }
    }

    /**
     * 移除key其对应的值
     *
     * @param key
     */
    public void remove(String key) {
        // Keys written with putLocation are left untouched, here and in clear.
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除SharedPreferences内容
     */
    public void clear() {
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 是否包含key对应的值
     *
     * @param key
     * @return
     */
    public boolean contains(String key) {
        return sp.contains(key);
    }

    /**
     * 返回所有值
     *
     * @return
     */
    public Map<String, ?> getAll() {
        // Holds every entry of the default file keyed by name, with no location entries.
        return sp.getAll();
    }

    /**
     *
     * SharedPreferences API兼容处理
     *
     */
    private static class SharedPreferencesCompat {

        /**
         * Looked up once, when the nested class is first used, and reused for every write.
         */
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }

        /**
         * Calls apply when it was found, which queues the disk write and returns at once. If apply
         * is missing, or the reflective call throws one of the caught exceptions, it falls back to
         * commit, which writes synchronously.
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();
        }
    }
}
