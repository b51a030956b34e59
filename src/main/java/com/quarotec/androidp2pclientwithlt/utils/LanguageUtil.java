package com.quarotec.androidp2pclientwithlt.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The app's UI language. The stored choice is a language tag of LanguageType, or "" for the
 * system's language.
 */
public class LanguageUtil {
    public enum LanguageType {
        ENGLISH("en"),
        SIMPLE_CHINESE("zh-CN"),
        GERMANY("de"),
        JAPAN("ja"),
        ITALY("it");

        private final String mLanguage;

        LanguageType(String language) {
            mLanguage = language;
        }

        public String getLanguage() {
            return mLanguage;
        }
    }

    /**
     * Applies the language to the app's resources and makes it the default locale: the tag's
     * locale, or the system's locale when lang is empty or null.
     */
    public static void changeAppLanguage(Context ctx, String lang) {
        Locale locale = TextUtils.isEmpty(lang)
                ? Resources.getSystem().getConfiguration().getLocales().get(0)
                : Locale.forLanguageTag(lang);

        Resources res = ctx.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
        Locale.setDefault(locale);
    }
}
