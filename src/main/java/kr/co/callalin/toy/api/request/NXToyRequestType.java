package kr.co.callalin.toy.api.request;

/**
 * The toy server's request kinds. Each code is the requestTag of the kind's results and each name
 * is its path on the server (serverURL + "/toy/" + name).
 * <p>
 * The server address is the system property {@value #SERVER_URL_PROPERTY}; without it the default
 * host is used.
 */
public enum NXToyRequestType {
    LoginWithNX(1),
    GetNPSN(2),
    GetNpsnWithNX(3),
    // The email flow tags its own login results with 4, the code of the login it sends.
    Login(4),
    GetNpsnWithEmail(5),
    CheckEmailAccountRegistered(6),
    EmailAccountSignUp(7),
    EmailAccountResetPassword(8),
    GetEmailUserInfo(9),
    GetNexonSN(10),
    EncryptForNXKRealNameAuthentication(11),
    EncryptForJoinNXKWithGPlus(12),
    GetSvcInfo(13),
    GetSvcInfoForCS(14),
    GetGameInfo(15),
    GetPlateInfo(16),
    PlateButtonClick(17),
    GetTermsList(18),
    GetTerms(19),
    AgreeTerms(20),
    GetPolicy(21),
    GetBannerList(22),
    IncrBannerClickCount(23),
    OnPush(24),
    OffPush(25),
    ShowAccountMenu(26),
    CreateMGTokenForGcid(27),
    ValidateMGToken(28),
    ValidateMGTokenForGcid(29),
    Migration(30),
    MigrationForGcid(31),
    DataBackup(32),
    DataRestore(33),
    WebShop(34),
    GetAdId(35),
    // The account SDK's own calls (NPAccount).
    Enter(36),
    GetUserInfo(37),
    UnregisterService(38),
    RecoverUser(39),
    ResolveAlreadyLoginedUser(40),
    GetCountry(41),
    ValidatePolicy(42),
    RegisterPush(43),
    CreateMGToken(44),
    GetPromotion(45);

    public static final String SERVER_URL_PROPERTY = "kr.co.callalin.toy.serverURL";
    static final String DEFAULT_SERVER_URL = "https://toy.callalin.example";

    /** Login types: 1 and 8 sign in with a NX ID id, the others through their provider. */
    private static final int[] LOGIN_TYPES = {1, 3, 4, 5, 8, 101, 102, 103, 104, 106, 9998, 9999};

    private final int code;

    NXToyRequestType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static String getServerURL() {
        return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
    }

    /** Web pages of the toy server: terms, customer center. */
    public static String getPageServerURL() {
        return getServerURL() + "/page";
    }

    public static String getWebShopPageServerURL() {
        return getServerURL() + "/shop";
    }

    public static boolean isValidLoginType(int loginType) {
        for (int type : LOGIN_TYPES) {
            if (type == loginType) {
                return true;
            }
        }
        return false;
    }

    /** The login request of a login type, or null for a type that is not one. */
    public static NXToyRequestType getTypeFromLoginType(int loginType) {
        if (!isValidLoginType(loginType)) {
            return null;
        }
        return (loginType == 1 || loginType == 8) ? LoginWithNX : Login;
    }
}
