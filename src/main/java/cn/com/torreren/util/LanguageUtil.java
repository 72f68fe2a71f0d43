/*
 * Chooses the app language between simplified Chinese and English. A saved setting_language value
 * wins; without one, the device locale string "zh-CN" selects Chinese and anything else selects
 * English. setLanguage applies a saved choice to the application resources and records
 * currentLanguage. getSetLocale returns the same choice without side effects, and
 * attachBaseContext wraps a context with that locale on Android N and later.
 */
package cn.com.torreren.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.util.Log;

import co.rentenor.base.utils.Utils;

import java.util.Locale;

public class LanguageUtil {
    public static final String I18N_ZH_CN = "zh-CN";
    public static final String I18N_EN_US = "en";

    public static String SETTING_LANGUAGE = "setting_language";
    public static String currentLanguage = I18N_EN_US;
    public static String getDefaultLanguage() {
        // For a zh_CN device this gives "zh-CN". zh_TW gives "zh-TW", which is not treated as
        // Chinese, and a locale with no country gives for example "en-".
        String defaultLanguage = Locale.getDefault().getLanguage();
        String defaultArea = Locale.getDefault().getCountry();
        return defaultLanguage + "-" + defaultArea;
    }

    public static boolean isChinesePRC(String language) {
        // The comparison ignores case, so "ZH-cn" matches. A null argument does not match.
        return org.apache.commons.lang3.StringUtils.equalsIgnoreCase(language, LanguageUtil.I18N_ZH_CN);
    }

    /**
     * 切换语言
     *
     * @param context
     * @param locale
     */
    public static void switchLanguage(Context context, Locale locale) {
        // The application context's resources are changed, so the new locale applies app-wide, not
        // just to this context.
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        configuration.locale = locale;

        // setLocale exists from API 17 and also sets the layout direction. Older versions rely on
        // the locale field alone.
        if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }

        resources.updateConfiguration(configuration, dm);
    }


    public static void setLanguage(Context context) {
        String language = Utils.getGlobalSetting(context, SETTING_LANGUAGE);
        // isEmpty gates only logging, while isNotBlank below decides the language, so a
        // whitespace-only value is logged but treated as unset.
        if(!org.apache.commons.lang3.StringUtils.isEmpty(language)) {
            Log.i("Language", language);
        }
        if (org.apache.commons.lang3.StringUtils.isNotBlank(language)) {
            if (isChinesePRC(language)) {
                LanguageUtil.switchLanguage(context, Locale.SIMPLIFIED_CHINESE);
                currentLanguage = I18N_ZH_CN;
            } else {
                // Any saved value other than zh-CN falls back to English.
                LanguageUtil.switchLanguage(context, Locale.ENGLISH);
                currentLanguage = I18N_EN_US;
            }
        } else {
            //从未设置过语言时，判断是否为中文
            String sysLanguage = getDefaultLanguage();
            // This branch only sets currentLanguage; switchLanguage is not called, so resources
            // keep their current locale.
            if(isChinesePRC(sysLanguage)) {
                currentLanguage = I18N_ZH_CN;
            }else {
                currentLanguage = I18N_EN_US;
            }
        }
    }

    /**
     * Makes the same choice as setLanguage and always returns a non-null locale.
     */
    public static Locale getSetLocale(Context context) {
        Locale locale = null;
        String language = Utils.getGlobalSetting(context, SETTING_LANGUAGE);
        if(!org.apache.commons.lang3.StringUtils.isEmpty(language)) {
            Log.i("Language", language);
        }

        if (org.apache.commons.lang3.StringUtils.isNotBlank(language)) {
            if (isChinesePRC(language)) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else {
                locale = Locale.ENGLISH;
            }
        } else {
            //从未设置过语言时，判断是否为中文
            String sysLanguage = getDefaultLanguage();
            if(isChinesePRC(sysLanguage)) {
                locale = Locale.SIMPLIFIED_CHINESE;
            }else {
                locale = Locale.ENGLISH;
            }
        }

        return locale;
    }

    public static Context attachBaseContext(Context context) {
        // Below Android N, the context is returned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(context);
        }
        return context;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context) {
        Resources resource = context.getResources();
        Locale locale = getSetLocale(context);
        Configuration configuration = resource.getConfiguration();
        configuration.setLocale(locale);
        // A one-entry locale list keeps the locale list consistent with setLocale. The returned
        // context carries this configuration, while the passed context stays as it was.
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }

}
