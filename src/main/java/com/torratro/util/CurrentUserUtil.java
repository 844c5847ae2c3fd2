/*
 * Each getter reopens the private preferences file through the stored context, so values written
 * by saveName or setSortByUnread show on the next read. Until setContext runs, the getters fall
 * back to 0L, null or false, while the setters need the context to be set.
 */
package com.torratro.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The signed-in user, as the sign-in part of the app stores it in the "access:settings"
 * preferences: userID (0 when nobody is signed in), userName, avatarURL, isModerator, isBanned.
 */
public class CurrentUserUtil {

    public static final String PREFERENCES = "access:settings";

    /**
     * One avatar cache for the whole process, held in this static field.
     */
    public static ImageCache imageCache = new ImageCache();

    /**
     * MainScreenActivity sets this to the application context, which outlives any single screen.
     */
    private static Context context;

    public static void setContext(Context context) {
        CurrentUserUtil.context = context;
    }

    private static SharedPreferences preferences() {
        return context == null ? null : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static Long getID() {
        return preferences() == null ? 0L : preferences().getLong("userID", 0);
    }

    public static String getName() {
        return preferences() == null ? null : preferences().getString("userName", null);
    }

    public static boolean isModerator() {
        return preferences() != null && preferences().getBoolean("isModerator", false);
    }

    public static boolean isBanned() {
        return preferences() != null && preferences().getBoolean("isBanned", false);
    }

    public static boolean isSortByUnread() {
        return preferences() != null && preferences().getBoolean("sortByUnread", false);
    }

    public static void setSortByUnread(boolean sortByUnread) {
        // commit writes synchronously and returns once the value is stored.
        preferences().edit().putBoolean("sortByUnread", sortByUnread).commit();
    }

    public static void saveName(String name) {
        preferences().edit().putString("userName", name).commit();
    }

    public static void saveAvatarUrl(String avatarURL) {
        preferences().edit().putString("avatarURL", avatarURL).commit();
    }

    /** The device's language code, such as "ru" or "en". */
    public static String getLang() {
        return Locale.getDefault().getLanguage();
    }
}
