/*
 * Keeps the user's home and company place names and two string lists, recent destinations and
 * favourites, in one private SharedPreferences file that initUserMsg binds. Each list is stored
 * under its own key as a JSON array string. readList decodes it into a new ArrayList, and
 * writeList writes the whole list back after each change. Until initUserMsg has run, getters
 * return null or an empty list. Every write uses commit, which writes synchronously.
 */
package com.ellaza.wedrive.launcher.view.navi.controler;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户导航信息：家和公司的地址、历史目的地、收藏夹，保存在 SharedPreferences "user_msg" 中。
 * Addresses are place names; null means not set.
 */
public class UserMsg {
    private static final String PREF_NAME = "user_msg";
    private static final String KEY_HOME = "home_address";
    private static final String KEY_COMPANY = "company_address";
    private static final String KEY_HISTORY = "history_dest";
    private static final String KEY_FAVORITE = "favorite_poi";
    /** 历史目的地最多保存条数 */
    private static final int MAX_HISTORY = 20;

    /**
     * Null until initUserMsg runs; the getters and readList treat that as no data.
     */
    private static SharedPreferences sPrefs;

    /** Called once at startup with the activity; later calls only rebind the store. */
    public static synchronized void initUserMsg(Context context) {
        // The application context is used so the static store does not keep the calling activity
        // alive.
        sPrefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return sPrefs;
    }

    /** 家的地址，未设置时为 null */
    public static String getHomeAddress() {
        return sPrefs == null ? null : sPrefs.getString(KEY_HOME, null);
    }

    /** 公司地址，未设置时为 null */
    public static String getComAddress() {
        return sPrefs == null ? null : sPrefs.getString(KEY_COMPANY, null);
    }

    public static void setHomeAddress(String address) {
        prefs().edit().putString(KEY_HOME, address).commit();
    }

    public static void setComAddress(String address) {
        prefs().edit().putString(KEY_COMPANY, address).commit();
    }

    /** 历史目的地，最近的在前 */
    public static List<String> getHistoryDest() {
        return readList(KEY_HISTORY);
    }

    /** Puts a destination at the top of the history, without duplicates. */
    public static void addHistoryDest(String name) {
        List<String> list = readList(KEY_HISTORY);
        // Removing before inserting at index 0 moves a repeated name to the top instead of adding
        // a second copy.
        list.remove(name);
        list.add(0, name);
        // Trims from the oldest end; e.g. 20 stored entries plus one new name gives 21, and the
        // last one is dropped.
        while (list.size() > MAX_HISTORY) {
            list.remove(list.size() - 1);
        }
        writeList(KEY_HISTORY, list);
    }

    public static void clearHistoryDest() {
        // Deleting the key makes readList see null, so getHistoryDest then returns an empty list.
        prefs().edit().remove(KEY_HISTORY).commit();
    }

    /** 收藏的地点，按添加顺序 */
    public static List<String> getFavorites() {
        return readList(KEY_FAVORITE);
    }

    /** Adds a place; returns false when it is already a favourite. */
    public static boolean addFavorite(String name) {
        List<String> list = readList(KEY_FAVORITE);
        // contains compares with equals, so the same name is refused and nothing is written.
        if (list.contains(name)) {
            return false;
        }
        list.add(name);
        writeList(KEY_FAVORITE, list);
        return true;
    }

    /** 地址变化时通知监听者（我的行程主界面） */
    public static void registerObserver(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // The listener hears changes to every key in this file, including the history and
        // favourite lists, so it must check the key it receives.
        prefs().registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterObserver(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        if (sPrefs != null) {
            sPrefs.unregisterOnSharedPreferenceChangeListener(listener);
        }
    }

    private static List<String> readList(String key) {
        List<String> list = new ArrayList<String>();
        // A missing key and an unbound store both end with the empty list.
        String json = sPrefs == null ? null : sPrefs.getString(key, null);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private static void writeList(String key, List<String> list) {
        JSONArray array = new JSONArray();
        for (String s : list) {
            array.put(s);
        }
        prefs().edit().putString(key, array.toString()).commit();
    }
}
