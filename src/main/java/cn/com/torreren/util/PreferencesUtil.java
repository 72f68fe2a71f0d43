package cn.com.torreren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps strings, flags and whole objects (the current UserProfile, the ThirdPartMode) in one
 * SharedPreferences file, so they survive a restart. Objects are stored as the Base64 text of their
 * Java serialization, so getPreferences hands back an object of the class that was stored.
 */
public class PreferencesUtil {

    private static final String TAG = "PreferencesUtil";
    private static final String PREFERENCES_NAME = "metro_preferences_util";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key, so a later getStringPreferences returns null.
     */
    public static void setPreferences(Context context, String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

    public static void setPreferences(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Stores a Serializable object. A null object removes the key, so getPreferences returns null.
     */
    public static void setPreferences(Context context, String key, Object object) {
        if (object == null) {
            removePreferences(context, key);
            return;
        }
        if (!(object instanceof Serializable)) {
            throw new IllegalArgumentException(object.getClass().getName() + " is not Serializable");
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            String encoded = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            getSharedPreferences(context).edit().putString(key, encoded).commit();
        } catch (Exception e) {
            Log.e(TAG, "cannot store " + key, e);
        }
    }

    /**
     * Returns the stored object, or null when nothing is stored or the stored form can no longer be
     * read (the unreadable entry is then removed).
     */
    public static Object getPreferences(Context context, String key) {
        String encoded = getSharedPreferences(context).getString(key, null);
        if (encoded == null || encoded.length() == 0) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(encoded, Base64.NO_WRAP);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + key, e);
            removePreferences(context, key);
            return null;
        }
    }

    public static String getStringPreferences(Context context, String key) {
        return getSharedPreferences(context).getString(key, null);
    }

    public static boolean getBooleanPreferences(Context context, String key, boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void removePreferences(Context context, String key) {
        getSharedPreferences(context).edit().remove(key).commit();
    }
}
