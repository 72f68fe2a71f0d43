/*
 * App-wide helpers: random ids, MD5 hashing with hex encoding, color parsing with fallbacks, typed
 * settings storage, share intents and map-to-JSON conversion. All settings methods read and write
 * one SharedPreferences file named after the app's package in private mode, so a key written by
 * saveGlobalSetting must be read back with the getter matching the stored type. Reading a key with
 * the wrong getter raises ClassCastException inside the getter, which is caught and turned into a
 * fallback whose value differs from getter to getter.
 */
package co.rentenor.base.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Returns a random (version 4) UUID in its 36-character dashed form.
     */
    public static String newGUID(){
        UUID uuid= UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * 返回签名的32位MD5摘要
     *
     * @param signature 签名
     * @return 摘要
     */
    public static String md5(String signature) throws RuntimeException {
        if (signature == null) {
            return null;
        }
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("算法错误");
        }
        // getBytes() encodes with the platform default charset, so non-ASCII input hashes
        // according to that charset.
        byte[] plainText = signature.getBytes();
        md5.update(plainText);
        return bytes2HexString(md5.digest(), true);

    }


    public static String bytes2HexString(byte[] bytes, boolean isUpperCase) {
        String hs = "";
        if (bytes != null) {
            for (byte b : bytes) {
                // Masking with 0xFF makes the byte unsigned, e.g. byte -1 becomes 255, "ff";
                // single-digit results are padded, so 10 becomes "0a" and every byte yields two
                // characters.
                String tmp = Integer.toHexString(b & 0xFF);
                if (tmp.length() == 1) {
                    hs = hs + "0" + tmp;
                } else {
                    hs = hs + tmp;
                }
            }
        }
        if (isUpperCase)
            return hs.toUpperCase(Locale.ENGLISH);
        return hs;
    }

    /**
     * Returns the parsed colorStr, or defaultColor if it is null, empty or unparseable. A
     * defaultColor of -1 is replaced by fully transparent 0; since opaque white is also -1, white
     * cannot serve as the default here.
     */
    public static int parseColorSafely(String colorStr, int defaultColor) {
        if (defaultColor == -1) {
            defaultColor = Color.parseColor("#00000000");
        }
        if (colorStr != null && !colorStr.isEmpty()) {
            try {
                defaultColor = Color.parseColor(colorStr);
            } catch (Exception e) {
            }
        }
        return defaultColor;
    }

    /**
     * Picks colorStr when non-empty, otherwise defColorStr. If the chosen string fails to parse,
     * the result is transparent 0; a bad colorStr does not fall back to defColorStr.
     */
    public static int parseColorSafely(String colorStr, String defColorStr) {
        int defColor = Color.parseColor("#00000000");
        try {
            if (colorStr != null && !colorStr.isEmpty()) {
                defColor = Color.parseColor(colorStr);
            } else if (defColorStr != null) {
                defColor = Color.parseColor(defColorStr);
            }
        } catch (Exception e) {
        }
        return defColor;
    }

    public static void clearGlobalSetting(Context ctx) {
        SharedPreferences setting = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        // commit writes synchronously and removes every key in the file, not only those written by
        // these helpers.
        setting.edit().clear().commit();
    }

    /**
     * Stores by runtime type: Boolean, Integer, Long and Float keep their types, any other value
     * is saved as its toString(), and null is saved as the empty string.
     */
    public static void saveGlobalSetting(Context ctx, String name, Object value) {
        SharedPreferences setting = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        if (value instanceof Boolean) {
            boolean boolValue = (Boolean) value;
            setting.edit().putBoolean(name, boolValue).commit();
        } else if (value instanceof Integer) {
            int intValue = (Integer) value;
            setting.edit().putInt(name, intValue).commit();
        } else if (value instanceof Long) {
            long longValue = (Long) value;
            setting.edit().putLong(name, longValue).commit();
        } else if (value instanceof Float) {
            float floatValue = (Float) value;
            setting.edit().putFloat(name, floatValue).commit();
        } else {
            setting.edit().putString(name, value==null?"":value.toString()).commit();
        }
    }

    public static boolean hasGlobalSetting(Context ctx, String name) {
        SharedPreferences setting = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        return setting.contains(name);
    }

    public static String getGlobalSetting(Context ctx, String name) {
        String s = null;
        SharedPreferences setting = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        try {
            // Returns the stored string trimmed, or null when the key is absent; a key stored with
            // another type throws ClassCastException, caught here, so the result is null.
            s = setting.getString(name,(String) null) == null ? null : setting.getString(name,(String) null).trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static int getGlobalSettingInt(Context ctx, String name) {
        return getGlobalSettingInt(ctx, name, 0);
    }

    /**
     * A missing key or a key holding a non-int value both give defaultValue.
     */
    public static int getGlobalSettingInt(Context ctx, String name, int defaultValue) {
        SharedPreferences setting = ctx.getSharedPreferences(ctx.getPackageName(),Context.MODE_PRIVATE);
        try {
            defaultValue = setting.getInt(name, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static long getGlobalSettingLong(Context ctx, String name) {
        long l = 0;
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);

        try {
            // A missing key or a non-long value both give 0.
            l = sharedPreferences.getLong(name, 0);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return l;
    }

    public static long getGlobalSettingLong(Context ctx, String name, long defaultValue) {
        long l = 0;
        SharedPreferences setting = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);

        // A missing key gives defaultValue, but a non-long value gives 0, because l keeps its
        // initial value when getLong throws.
        try {
            l = setting.getLong(name, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return l;
    }

    public static float getGlobalSettingFloat(Context ctx, String name) {
        return getGlobalSettingFloat(ctx, name, 0);
    }

    public static float getGlobalSettingFloat(Context ctx, String name, float defaultValue) {
        // Starting from defaultValue means a non-float value also yields defaultValue.
        float f = defaultValue;
        SharedPreferences setting = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        try {
            f = setting.getFloat(name, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Like the one-argument getGlobalSetting but with defaultValue's toString() used when the key
     * is missing or reading fails; a null defaultValue throws RuntimeException before anything is
     * read.
     */
    public static String getGlobalSetting(Context ctx, String name, Object defaultValue) {
        String s = null;
        SharedPreferences setting = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        if (defaultValue != null) {
            if (setting == null) {
                s = defaultValue.toString();
            } else {
                try {
                    s = setting.getString(name, defaultValue.toString()) == null ? null : setting.getString(name, defaultValue.toString()).trim();
                } catch (Exception e) {
                    e.printStackTrace();
                    s = defaultValue.toString();
                }
            }
        } else {
            throw new RuntimeException("No default value provided.");
        }
        return s;
    }

    public static boolean getGlobalSettingBoolean(Context ctx, String name) {
        return getGlobalSettingBoolean(ctx, name, false);
    }

    public static boolean getGlobalSettingBoolean(Context ctx, String name, boolean defaultValue) {
        // A missing key gives defaultValue, but a non-boolean value gives false regardless of
        // defaultValue.
        boolean b = false;
        SharedPreferences setting = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        try {
            b = setting.getBoolean(name, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * target must be non-null, as must the targets of the two name helpers below.
     */
    public static Class getClass(Object target) {
        return target.getClass();
    }

    public static String getObjectClassName(Object target) {
        return target.getClass().getName();
    }

    public static String getObjectClassSimpleName(Object target) {
        return target.getClass().getSimpleName();
    }

    public static void shareTo(Context context, String title, String text, String path) {
        if (text == null) {
            text = "";
        }
        File file = new File(path);
        Intent shareIntent = new Intent();

        shareIntent.setAction(Intent.ACTION_SEND);
        // 添加分享内容
        if (file.exists()) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            // From Android 7 on a file:// address may not leave the app: the app's file
            // provider hands the image on, with leave to read it.
            Uri uri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT >= 24) {
                // The authority is the package name plus ".updateFileProvider"; getUriForFile
                // throws unless the app declares a FileProvider with that authority whose paths
                // cover the file.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".updateFileProvider", file);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");

        } else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.setType("text/*");
        }
        // 创建分享的Dialog
        shareIntent = Intent.createChooser(shareIntent, title);
        context.startActivity(shareIntent);
    }

    /**
     * Copies each entry into a JSONObject and returns its compact string; an entry whose put
     * throws JSONException is skipped, and a null value removes the key instead of storing null.
     */
    public static String mapToJson(Map<String, String> map){
        JSONObject obj = new JSONObject();
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String val = entry.getValue();
            try {
                obj.put(key, val);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj.toString();
    }
}
