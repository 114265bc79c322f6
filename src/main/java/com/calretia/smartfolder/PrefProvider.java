/*
 * Saves and loads the app's settings and app data as key/value preference entries, mostly through
 * the Utils.Pref helpers. Each getter passes a default that is returned when its key is unset.
 * Single AppInfo objects are turned into JSON by the shared gson, and a stored empty string comes
 * back as null. The AppInfo list uses a fresh default Gson instead. The shortcut counter skips
 * Utils.Pref and goes straight to a SharedPreferences file named after the package.
 */
package com.calretia.smartfolder;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PrefProvider {
    private static final String TAG = "PrefProvider";
    private static boolean DEBUG = true;

    public static final int LAYOUT_MODE_LIST = 0;
    public static final int LAYOUT_MODE_GRID = 1;

    public static final int ACTION_MODE_LAUNCH_APP = 0;
    public static final int ACTION_MODE_MENU = 1;
    
    static Gson gson = new GsonBuilder()
                       .excludeFieldsWithoutExposeAnnotation().
                       disableHtmlEscaping().
                       create();
    /**
     * Preferences
     */
    // App Info in JSON
    public static AppInfo getAppInfo(Context context, String pkgName) {
        // The package name itself is the key, so each app's info sits under its own entry; the
        // empty default lets an app with nothing stored return null instead of being parsed.
        String json = Utils.Pref.getSharedPreferences(context, pkgName, "");
        return (!TextUtils.isEmpty(json))?gson.fromJson(json, AppInfo.class):null;
    }
    
    public static void setAppInfo(Context context, String pkgName, AppInfo appInfo) {
        // Written with the @Expose-only gson, so AppInfo fields without the annotation are dropped
        // and come back unset from getAppInfo.
        String json = gson.toJson(appInfo, AppInfo.class);
        Utils.Pref.setSharedPreferences(context, pkgName, json);
    }
    
    public static AppInfo getSelectedAppInfo(Context context){
        // Same empty-means-null rule as getAppInfo, but under one fixed key, so only one selected
        // entry is kept and each set overwrites it.
        String json = Utils.Pref.getSharedPreferences(context, "selected_app_info","");
        return (!TextUtils.isEmpty(json))?gson.fromJson(json, AppInfo.class):null;
    }
    
    public static void setSelectedAppInfo(Context context, AppInfo appInfo) {
        String json = gson.toJson(appInfo, AppInfo.class);
        Utils.Pref.setSharedPreferences(context, "selected_app_info", json);
    }

    // List = 0 or Grid = 1
    public static int getMainLayoutMode(Context context) {
       
        // Unset means LAYOUT_MODE_LIST (0); the stored int is not range-checked, so whatever
        // setMainLayoutMode saved is returned as is.
        return Utils.Pref.getSharedPreferences(context, "main_layout", LAYOUT_MODE_LIST);
       
    }
    
    public static void setMainLayoutMode(Context context, int listMode) {
       
        Utils.Pref.setSharedPreferences(context, "main_layout", listMode);
       
    }
    
    // List = 0 or Grid = 1
    public static int getFolerLayoutMode(Context context) {
        // Unlike the main layout, the folder layout defaults to LAYOUT_MODE_GRID (1).
        return Utils.Pref.getSharedPreferences(context, "folder_layout", LAYOUT_MODE_GRID);
    }
    
    public static void setFolerLayoutMode(Context context, int viewItem) {
        Utils.Pref.setSharedPreferences(context, "folder_layout", viewItem);
    }
    
    // Enable Notification
    public static boolean getEnableNotification(Context context) {
        return Utils.Pref.getSharedPreferences(context, "notification", true);
    }
    
    public static void setEnableNotification(Context context, boolean isEnable) {
        Utils.Pref.setSharedPreferences(context, "notification", isEnable);
    }
    
    public static boolean getAutoClassification(Context context) {
        // Auto classification and Wi-Fi-only classification both default to true, while the
        // classify_complete flag below defaults to false.
        return Utils.Pref.getSharedPreferences(context, "auto_classify", true);
    }
    
    public static void setAutoClassification(Context context, boolean isEnable) {
        Utils.Pref.setSharedPreferences(context, "auto_classify", isEnable);
    }
    
    public static boolean getClassifyUnderWifi(Context context) {
        return Utils.Pref.getSharedPreferences(context, "classify_only_wifi", true);
    }
    
    public static void setClassifyUnderWifi(Context context, boolean isEnable) {
        Utils.Pref.setSharedPreferences(context, "classify_only_wifi", isEnable);
    }
    
    public static boolean getIsClassifyComplete(Context context) {
        return Utils.Pref.getSharedPreferences(context, "classify_complete", false);
    }
    
    public static void setIsClassifyComplete(Context context, boolean isEnable) {
        Utils.Pref.setSharedPreferences(context, "classify_complete", isEnable);
    }
    
    // AppInfo List
    public static List<AppInfo> getAppsInfoList(Context context) {
        // No empty check here: Gson returns null for empty input, so callers get null rather than
        // an empty list when nothing was saved.
        String json = Utils.Pref.getSharedPreferences(context, "KEY_APPS_INFO", "");
        // The anonymous TypeToken subclass keeps the generic ArrayList<AppInfo> type, so Gson
        // builds AppInfo elements instead of generic maps.
        Type listType = new TypeToken<ArrayList<AppInfo>>() {}.getType();
        // A new default Gson rather than the shared gson, so all AppInfo fields are read, not only
        // @Expose ones; setAppsInfoList writes with the same kind of Gson, so both sides match.
        return new Gson().fromJson(json, listType);
    }
    
    public static void setAppsInfoList(Context context, List<AppInfo> appsList) {
        Type listType = new TypeToken<ArrayList<AppInfo>>() {}.getType();
        String json = new Gson().toJson(appsList, listType);
        Utils.Pref.setSharedPreferences(context, "KEY_APPS_INFO", json);
    }
    
    public static int getShortcutCount(Context context) {
        // Reads the file named after the package directly instead of going through Utils.Pref;
        // setShortcutCount writes the same file and key.
        SharedPreferences pref =
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
       return pref.getInt("shortcut_counter", 0);
    }
    
    public static void setShortcutCount(Context context, int counter) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("shortcut_counter", counter);
        // commit() writes to storage synchronously and blocks the caller until done, unlike
        // apply().
        editor.commit();
    }
    
    public static int getUsageCount(Context context) {
        return Utils.Pref.getSharedPreferences(context, "usage_counter", 0);
    }
    
    public static void setUsageCount(Context context, int counter) {
        Utils.Pref.setSharedPreferences(context, "usage_counter", counter);
    }

    public static String getLastCategory(Context context) {
        // An empty string, not null, is returned when no category was saved.
        return Utils.Pref.getSharedPreferences(context, "last_category", "");
    }

    public static void setLastCategory(Context context, String categoryName) {
        Utils.Pref.setSharedPreferences(context, "last_category", categoryName);
    }

    public static boolean getSkipEmpty(Context context) {
        return Utils.Pref.getSharedPreferences(context, "skip_empty", false);
    }

    public static void setSkipEmpty(Context context, boolean skip_empty) {
        Utils.Pref.setSharedPreferences(context, "skip_empty", skip_empty);
    }

    public static boolean getPremium(Context context) {
        return Utils.Pref.getSharedPreferences(context, "premium", false);
    }

    public static void setPremium(Context context, boolean isPremium) {
        Utils.Pref.setSharedPreferences(context, "premium", isPremium);
    }

}
