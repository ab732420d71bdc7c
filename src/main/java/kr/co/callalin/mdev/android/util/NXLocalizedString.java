package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class NXLocalizedString {
    /**
     * The string resource resId in the language of localeCode ("ko_KR"), whatever the device
     * language; the device language when localeCode is empty.
     */
    public static String getText(Context context, String localeCode, int resId) {
        if (localeCode == null || localeCode.length() == 0) {
            return context.getString(resId);
        }
        String[] parts = localeCode.split("[_-]");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources().getString(resId);
    }
}
