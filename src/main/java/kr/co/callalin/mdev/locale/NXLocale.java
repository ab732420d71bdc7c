package kr.co.callalin.mdev.locale;

/**
 * Languages and countries the SDK knows. A locale code is "language_COUNTRY" (ko_KR), a country
 * code the ISO 3166 letters (KR). The code numbers are what the native game passes for them:
 * a locale's number is its place in LOCALE (from 1), a country's its ISO 3166 numeric code.
 */
public class NXLocale {

    public enum LOCALE {
        KO_KR("ko_KR", 1),
        ZH_CN("zh_CN", 2),
        JA_JP("ja_JP", 3),
        EN_US("en_US", 4),
        EN_GB("en_GB", 5),
        FR_FR("fr_FR", 6),
        IT_IT("it_IT", 7),
        NL_NL("nl_NL", 8),
        PT_BR("pt_BR", 9),
        DA_DK("da_DK", 10),
        TR_TR("tr_TR", 11),
        EN_SG("en_SG", 12),
        NL_BE("nl_BE", 13),
        FR_BE("fr_BE", 14),
        DE_DE("de_DE", 15),
        ES_ES("es_ES", 16),
        EN_AU("en_AU", 17),
        CS_CZ("cs_CZ", 18),
        HU_HU("hu_HU", 19),
        PL_PL("pl_PL", 20),
        FI_FI("fi_FI", 21),
        SV_SE("sv_SE", 22),
        RU_RU("ru_RU", 23),
        MS_MY("ms_MY", 24),
        NO_NO("no_NO", 25),
        ET_AR("et_AR", 26);

        private final String localeCode;
        private final int codeNumber;

        LOCALE(String localeCode, int codeNumber) {
            this.localeCode = localeCode;
            this.codeNumber = codeNumber;
        }

        public String getLocaleCode() {
            return localeCode;
        }

        public int getLocaleCodeNumber() {
            return codeNumber;
        }
    }

    public enum COUNTRY {
        Korea("KR", 410),
        China("CN", 156),
        Japan("JP", 392),
        USA("US", 840),
        UnitedKingdom("GB", 826),
        France("FR", 250),
        Italy("IT", 380),
        Netherlands("NL", 528),
        Brazil("BR", 76),
        Denmark("DK", 208),
        Turkey("TR", 792),
        Singapore("SG", 702),
        Belgium("BE", 56),
        Germany("DE", 276),
        Spain("ES", 724),
        Australia("AU", 36),
        CzechRepublic("CZ", 203),
        Hungary("HU", 348),
        Poland("PL", 616),
        Finland("FI", 246),
        Sweden("SE", 752),
        Russia("RU", 643),
        Malaysia("MY", 458),
        Norway("NO", 578),
        Argentina("AR", 32);

        private final String countryCode;
        private final int codeNumber;

        COUNTRY(String countryCode, int codeNumber) {
            this.countryCode = countryCode;
            this.codeNumber = codeNumber;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public int getCountryCodeNumber() {
            return codeNumber;
        }
    }

    /** Null when no locale has that number. */
    public static LOCALE getLocaleFromCodeNumber(int codeNumber) {
        for (LOCALE locale : LOCALE.values()) {
            if (locale.getLocaleCodeNumber() == codeNumber) {
                return locale;
            }
        }
        return null;
    }

    /** Null when no country has that number. */
    public static COUNTRY getCountryFromCodeNumber(int codeNumber) {
        for (COUNTRY country : COUNTRY.values()) {
            if (country.getCountryCodeNumber() == codeNumber) {
                return country;
            }
        }
        return null;
    }

    /** "ko_KR" or "ko-KR", any case; null when unknown. */
    public static LOCALE getLocaleFromLocaleCode(String localeCode) {
        if (localeCode == null) {
            return null;
        }
        String code = localeCode.replace('-', '_');
        for (LOCALE locale : LOCALE.values()) {
            if (locale.getLocaleCode().equalsIgnoreCase(code)) {
                return locale;
            }
        }
        return null;
    }

    /** "KR", any case; null when unknown. */
    public static COUNTRY getCountryFromCountryCode(String countryCode) {
        for (COUNTRY country : COUNTRY.values()) {
            if (country.getCountryCode().equalsIgnoreCase(countryCode)) {
                return country;
            }
        }
        return null;
    }
}
