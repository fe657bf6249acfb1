/*
 * One process-wide instance over two private SharedPreferences files, one for long values and one
 * for strings, chosen by a type suffix. Writes use apply, so memory is updated at once and disk
 * later; a get right after a put already sees the new value.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 统计数据用的SharedPreferences; long与String分开保存, 同名的键互不影响
 */
public final class PrefsStorage {

    private static final PrefsStorage instance = new PrefsStorage();

    public static PrefsStorage getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context, String type) {
        // "long" and "string" give the files usage_prefs_long and usage_prefs_string; this is why
        // one key can hold a long and a string at the same time.
        return context.getSharedPreferences("usage_prefs_" + type, Context.MODE_PRIVATE);
    }

    public void putLong(Context context, String key, long value) {
        prefs(context, "long").edit().putLong(key, value).apply();
    }

    public long getLong(Context context, String key, long defValue) {
        return prefs(context, "long").getLong(key, defValue);
    }

    public void putString(Context context, String key, String value) {
        prefs(context, "string").edit().putString(key, value).apply();
    }

    public String getString(Context context, String key, String defValue) {
        return prefs(context, "string").getString(key, defValue);
    }
}
