package kr.co.callalin.android.sns.email.util;

import android.app.Activity;

import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * The email screens' strings in the account SDK's language (the device's while the SDK has no
 * locale manager yet).
 */
public class NPLocalizedStringWrapper {

    private final Activity activity;

    public NPLocalizedStringWrapper(Activity activity) {
        this.activity = activity;
    }

    public String getString(int resId) {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
        String localeCode = localeManager != null ? localeManager.getLocale().getLocaleCode() : "";
        return NXLocalizedString.getText(activity, localeCode, resId);
    }
}
