package com.ixvovo.application.Language;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.ixvovo.application.WDApplication;

import java.util.Locale;

/**
 * Every UI string is read through here. The text comes from the app's res (R.string), resolved in
 * the language chosen in the settings; with no explicit choice ("auto" or "") the system language
 * is used. Language codes are the ones WSLanguageCV stores ("english", "schinese", ...).
 */
public class Strings {

    private static Context mAppContext;
    /** The chosen language; null follows the system language. */
    private static Locale mLocale;
    /** Application context whose Configuration carries mLocale, made on demand. */
    private static Context mLocaleContext;

    /**
     * Keeps the application context; the language follows the system until setLanguage is called.
     */
    public static synchronized void initLanguage(Context context) {
        Context appContext = context.getApplicationContext();
        mAppContext = appContext != null ? appContext : context;
        mLocale = null;
        mLocaleContext = null;
    }

    /**
     * Applies a language code. "auto" or "" goes back to the system language.
     */
    public static synchronized void setLanguage(Context context, String languageCode) {
        if (mAppContext == null) {
            initLanguage(context);
        }
        mLocale = code2Locale(languageCode);
        mLocaleContext = null;
    }

    /**
     * The code of the language strings are resolved in now: the chosen one, else the system's.
     */
    public static synchronized String getLanguage() {
        Locale locale = mLocale != null ? mLocale : getSystemLocale();
        return locale2Code(locale);
    }

    public static String getString(int resId) {
        return getLocaleContext(null).getString(resId);
    }

    public static String getString(int resId, Context context) {
        return getLocaleContext(context).getString(resId);
    }

    /**
     * The application label from the default resources (not translated), since it also names
     * the app folder on the storage and must not change with the language.
     */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        if (info.labelRes == 0) {
            return info.loadLabel(context.getPackageManager()).toString();
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.ROOT);
        return context.createConfigurationContext(configuration).getString(info.labelRes);
    }

    private static synchronized Context getLocaleContext(Context context) {
        if (mAppContext == null) {
            initLanguage(context != null ? context : WDApplication.getInstance());
        }
        if (mLocale == null) {
            return context != null ? context : mAppContext;
        }
        if (mLocaleContext == null) {
            Configuration configuration = new Configuration(mAppContext.getResources().getConfiguration());
            configuration.setLocale(mLocale);
            mLocaleContext = mAppContext.createConfigurationContext(configuration);
        }
        return mLocaleContext;
    }

    private static Locale getSystemLocale() {
        // The app's own Configuration follows the system language; only the derived contexts
        // made here carry the chosen one.
        Configuration configuration = mAppContext != null
                ? mAppContext.getResources().getConfiguration()
                : Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    private static Locale code2Locale(String languageCode) {
        if (languageCode == null) {
            return null;
        }
        switch (languageCode) {
            case "english":
                return Locale.ENGLISH;
            case "schinese":
                return Locale.SIMPLIFIED_CHINESE;
            case "tchinese":
                return Locale.TRADITIONAL_CHINESE;
            case "german":
                return Locale.GERMAN;
            case "french":
                return Locale.FRENCH;
            case "japanese":
                return Locale.JAPANESE;
            case "korean":
                return Locale.KOREAN;
            case "spanish":
                return new Locale("es");
            case "italian":
                return Locale.ITALIAN;
            case "russian":
                return new Locale("ru");
            case "portuguese":
                return new Locale("pt");
            case "dutch":
                return new Locale("nl");
            case "polish":
                return new Locale("pl");
            default:
                // "auto", "" or an unknown code: follow the system
                return null;
        }
    }

    private static String locale2Code(Locale locale) {
        String language = locale.getLanguage();
        switch (language) {
            case "zh":
                String country = locale.getCountry();
                if ("Hant".equals(locale.getScript()) || "TW".equals(country)
                        || "HK".equals(country) || "MO".equals(country)) {
                    return "tchinese";
                }
                return "schinese";
            case "de":
                return "german";
            case "fr":
                return "french";
            case "ja":
                return "japanese";
            case "ko":
                return "korean";
            case "es":
                return "spanish";
            case "it":
                return "italian";
            case "ru":
                return "russian";
            case "pt":
                return "portuguese";
            case "nl":
                return "dutch";
            case "pl":
                return "polish";
            default:
                return "english";
        }
    }
}
