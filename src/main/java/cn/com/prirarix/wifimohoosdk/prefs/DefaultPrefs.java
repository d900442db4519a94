/*
 * Static helpers that read and write strings and booleans in one private SharedPreferences file
 * named DEFAULTSAVEDATE. Every call looks the file up again from the given context.
 */
package cn.com.prirarix.wifimohoosdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class DefaultPrefs {

    /**
     * The field is not final, so reassigning it changes which entry later lookups that use it
     * reach.
     */
    public static String CREATE_MODE_KEY = "COO_CREATE_MODE";



    public static void saveString(Context context, String key, String value) {
        SharedPreferences preferences = null;
        preferences = context.getSharedPreferences("DEFAULTSAVEDATE",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks until the value is stored.
        editor.commit();

    }

    public static void saveBoolean(Context context, boolean falg, String key) {
        SharedPreferences preferences = null;
        preferences = context.getSharedPreferences("DEFAULTSAVEDATE",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, falg);
        editor.commit();

    }

    public static boolean getBoolean(Context context, String key) {

        SharedPreferences preferences = null;
        preferences = context.getSharedPreferences("DEFAULTSAVEDATE",
                Context.MODE_PRIVATE);

        // A missing key reads as true rather than false, so a flag that was never saved counts as
        // set.
        return preferences.getBoolean(key, true);
    }
    public static String getString(Context context, String key) {

        SharedPreferences preferences = null;
        preferences = context.getSharedPreferences("DEFAULTSAVEDATE",
                Context.MODE_PRIVATE);

        return preferences.getString(key, "");
    }

    public String getStringValue(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(
                "DEFAULTSAVEDATE",
                Context.MODE_PRIVATE);
        // Same lookup as getString but needs an instance; a missing key gives an empty string.
        return settings.getString(key, "");
    }
}
