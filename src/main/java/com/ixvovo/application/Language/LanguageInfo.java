package com.ixvovo.application.Language;

import android.content.Context;

import com.ixvovo.application.WDApplication;
import com.ixvovo.application.i4seasonUtil.SpUtils;

/**
 * The stored language choice: a code as listed by WSLanguageCV, or "auto" to follow the system.
 */
public class LanguageInfo {

    private static final String SET_LANGUAGE = "SET_LANGUAGE";
    private static final String LANGUAGE_AUTO = "auto";

    /** True while the language follows the system. */
    public static boolean isAUTO = false;

    private static LanguageInfo instance;

    private Context mContext;

    private LanguageInfo() {
    }

    public static synchronized LanguageInfo getInstance() {
        if (instance == null) {
            instance = new LanguageInfo();
        }
        return instance;
    }

    /**
     * The stored language code; "auto" when none was chosen.
     */
    public String getSetLanguage(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new SpUtils(mContext).getString(SET_LANGUAGE, LANGUAGE_AUTO);
    }

    public void setLanguage(String languageCode) {
        if (mContext == null) {
            mContext = WDApplication.getInstance().getApplicationContext();
        }
        new SpUtils(mContext).putString(SET_LANGUAGE, languageCode);
    }
}
