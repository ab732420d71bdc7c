/*
 * Android-labelled platform info that ignores the device and returns constants, so every request
 * built from it reports OS code "A", Korean locale and country, and the same two uuid values.
 */
package kr.co.callalin.toy.api.request.tools.platforminfo;

import kr.co.callalin.mdev.locale.NXLocale;

// Platform info with fixed values.
final class NXToyPlatformInfoAndroid extends NXToyPlatformInfo {

    /**
     * Both the class and its getters are final, so no subclass can change these values.
     */
    @Override
    public final String getOS() {
        return "A";
    }

    @Override
    public final NXLocale.LOCALE getLocale() {
        return NXLocale.LOCALE.KO_KR;
    }

    @Override
    public final NXLocale.COUNTRY getCountry() {
        return NXLocale.COUNTRY.Korea;
    }

    @Override
    public final String getUuid() {
        return "SS";
    }

    @Override
    public final String getUuid2() {
        return "AA";
    }

    @Override
    public final String getModel() {
        return "Android";
    }

}
