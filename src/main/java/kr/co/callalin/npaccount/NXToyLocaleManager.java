package kr.co.callalin.npaccount;

import android.content.Context;

import java.util.Locale;

import kr.co.callalin.mdev.locale.NXLocale;

/**
 * The account SDK's language and country, taken from the device (en_US for a language the SDK
 * does not know), and its strings. getInstance() is null until the SDK's start has called
 * getInstance(Context).
 */
public class NXToyLocaleManager {
    private static NXToyLocaleManager instance;

    private final Context context;
    private final NXLocale.LOCALE locale;
    private final NXLocale.COUNTRY country;

    public static synchronized NXToyLocaleManager getInstance(Context context) {
        if (instance == null) {
            instance = new NXToyLocaleManager(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized NXToyLocaleManager getInstance() {
        return instance;
    }

    private NXToyLocaleManager(Context context) {
        this.context = context;
        Locale device = context.getResources().getConfiguration().getLocales().get(0);
        NXLocale.LOCALE deviceLocale = NXLocale.getLocaleFromLocaleCode(device.getLanguage() + "_" + device.getCountry());
        locale = deviceLocale != null ? deviceLocale : NXLocale.LOCALE.EN_US;
        country = NXLocale.getCountryFromCountryCode(device.getCountry());
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    public NXLocale.LOCALE getLocale() {
        return locale;
    }

    /** Null for a country the SDK does not know. */
    public NXLocale.COUNTRY getCountry() {
        return country;
    }
}
