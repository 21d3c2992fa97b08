// Stand-in for the third-party FastKV key-value store: the same calls over SharedPreferences.
package third.fastkv;

import android.content.Context;
import android.content.SharedPreferences;

public class FastKV {
    private final SharedPreferences preferences;

    private FastKV(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static class Builder {
        private final Context context;
        private final String name;

        public Builder(Context context, String name) {
            this.context = context;
            this.name = name;
        }

        public FastKV build() {
            return new FastKV(context.getSharedPreferences(name, Context.MODE_PRIVATE));
        }
    }
}
