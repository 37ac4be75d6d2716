/*
 * Wraps one SharedPreferences file opened by name and mode, and adds a boolean read that survives
 * a value of the wrong type stored under the key.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {
    private final SharedPreferences prefs;

    private SharedPrefsHelper(SharedPreferences sharedPreferences) {
        this.prefs = sharedPreferences;
    }

    public static SharedPrefsHelper open(Context context, String name, int mode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, mode);
        if (sharedPreferences == null) {
            return null;
        }
        return new SharedPrefsHelper(sharedPreferences);
    }

    /**
     * Each call gives a new Editor, whose changes take effect only after apply or commit.
     */
    public SharedPreferences.Editor edit() {
        return this.prefs.edit();
    }

    public boolean getBooleanSafe(String key, boolean defValue) {
        try {
            return this.prefs.getBoolean(key, defValue);
        } catch (ClassCastException e) {
            // A value of another type is stored under this key; drop it.
            this.prefs.edit().remove(key).apply();
            return defValue;
        }
    }
}
