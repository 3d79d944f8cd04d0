package com.syvitia.android.util;

import java.util.Locale;

public class LanguageUtil {

    /** The device language the community pages are shown in, e.g. "en". */
    public static String getShowLanguage() {
        // Only the language code, without the country: Brazilian Portuguese gives "pt".
        return Locale.getDefault().getLanguage();
    }
}
