package kr.co.callalin.toy.api.request.tools.platforminfo;

import kr.co.callalin.mdev.locale.NXLocale;

/**
 * What a toy request tells the server about the platform it runs on. The default is the Android
 * one.
 */
public abstract class NXToyPlatformInfo {

    private static NXToyPlatformInfo defaultPlatformInfo;

    public static synchronized NXToyPlatformInfo getDefaultPlatformInfo() {
        if (defaultPlatformInfo == null) {
            defaultPlatformInfo = new NXToyPlatformInfoAndroid();
        }
        return defaultPlatformInfo;
    }

    public abstract String getOS();

    public abstract NXLocale.LOCALE getLocale();

    public abstract NXLocale.COUNTRY getCountry();

    public abstract String getUuid();

    public abstract String getUuid2();

    public abstract String getModel();
}
