/*
 * Static getters and setters over the private "countdownprefs" store, each reading or writing one
 * key with a fixed default for an absent key. Setters use apply(), so a write is visible in memory
 * at once and reaches disk asynchronously. The methods near the end are second names that delegate
 * to the same keys, so a value set under one name is read back under the other. The last group
 * returns server settings that fall back to built-in defaults unless a value has been stored.
 */
package com.cyritro.countdown;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {
    public final static Integer NO_VALUE = -1;

    /**
     * Returns 0 when no run has been recorded; otherwise it is the value setDbUpdateLastRun last
     * stored under the same key.
     */
    public static long getLastDbUpdateRun(Context context){
        SharedPreferences prefs = getPrefs(context);

        return prefs.getLong("tad_db_update_las_run", 0);
    }

    /**
     * Returns 0 until a theme has been saved with setLastUsedTheme.
     */
    public static int getLastUsedTheme(Context context){
        SharedPreferences prefs = getPrefs(context);

        return prefs.getInt("last_used_theme", 0);
    }

    private static SharedPreferences getPrefs(Context context){
        return context.getSharedPreferences("countdownprefs", Context.MODE_PRIVATE);
    }

    public static String  getTzdbName(Context context){
        SharedPreferences prefs = getPrefs(context);

        // Falls back to the bundled file name when none is stored, so this returns that default
        // after clearTzdbName.
        return prefs.getString("tzdbname", "tad-tz.appdb");
    }

    public static boolean isPaidUser(Context context){
        SharedPreferences prefs = getPrefs(context);

        return prefs.getBoolean("paid-user", false);
    }

    public static boolean isUse24HourClock(Context context){
        SharedPreferences prefs = getPrefs(context);

        return prefs.getBoolean("use_24_hour_clock", false);
    }

    public static boolean isUseCompactView(Context context){
        SharedPreferences prefs = getPrefs(context);

        return prefs.getBoolean("use_compact_view", false);
    }

    public static boolean isLocationServiceSetup(Context context){
        SharedPreferences prefs = getPrefs(context);

        return prefs.getBoolean("location_service_setup", false);
    }

    public static boolean isLocationSetUp(Context context){
        SharedPreferences prefs = getPrefs(context);

        // True once setUserLocation has stored a place, whatever the location-service flag.
        return prefs.contains("user_location");
    }

    /**
     * Removing the key, rather than storing an empty value, lets getTzdbName fall back to its
     * default.
     */
    public static void clearTzdbName(Context context){
        getPrefs(context).edit().remove("tzdbname").apply();
    }

    public static void clearTzdbVersion(Context context){
        getPrefs(context).edit().remove("tzdbversion").apply();
    }

    public static void setDbUpdateLastRun(Context context, long time){
        getPrefs(context).edit().putLong("tad_db_update_las_run", time).apply();
    }

    public static void setLastUsedTheme(Context context, int theme){
        getPrefs(context).edit().putInt("last_used_theme", theme).apply();
    }

    public static void setPaidUser(Context context, boolean value){
        getPrefs(context).edit().putBoolean("paid-user", value).apply();
    }

    public static void setTzdbName(Context context, String name){
        getPrefs(context).edit().putString("tzdbname", name).apply();
    }

    public static void setTzdbVersion(Context context, int version){
        getPrefs(context).edit().putInt("tzdbversion", version).apply();
    }

    public static void setLocationServiceSetup(Context context, boolean value){
        getPrefs(context).edit().putBoolean("location_service_setup", value).apply();
    }

    /**
     * id is unboxed to int for putInt, so it must not be null.
     */
    public static void setUserLocation(Context context, Integer id){
        getPrefs(context).edit().putInt("user_location", id).apply();
    }

    // Names other callers use for the same settings
    public static boolean isUpgraded(Context context){ return isPaidUser(context); }

    /**
     * Writes the same "paid-user" key as setPaidUser, so isPaidUser and isUpgraded then both
     * return value.
     */
    public static void setAdsHidden(Context context, boolean value){ setPaidUser(context, value); }

    public static boolean isLocationEnabled(Context context){ return isLocationServiceSetup(context); }

    /**
     * Shares "location_service_setup" with setLocationServiceSetup; isLocationSetUp does not read
     * this flag.
     */
    public static void setLocationEnabled(Context context, boolean value){ setLocationServiceSetup(context, value); }

    /**
     * Stores under "user_location", which makes isLocationSetUp return true from then on.
     */
    public static void setClosestCityId(Context context, Integer id){ setUserLocation(context, id); }

    // Servers of the time-zone database updates; tests and runs point them at this machine
    public static String getUpdateCheckUrl(Context context){ return getPrefs(context).getString("update_check_url", "http://updates.example/apps/msg.php"); }

    /**
     * Returns the stored "tzdb_host" value, or the built-in host when none is stored.
     */
    public static String getTzdbHost(Context context){ return getPrefs(context).getString("tzdb_host", "tzdb.example"); }

    public static String getTzdbAppKey(Context context){ return getPrefs(context).getString("tzdb_app_key", "countdown-android"); }

    /**
     * Reads "tzdb_secret" from the store, using the fixed default when the key is absent.
     */
    public static String getTzdbSecret(Context context){ return getPrefs(context).getString("tzdb_secret", "countdown-android"); }
}
