/*
 * Builds the request object for a request type and readies it for sending. createRequest picks the
 * concrete class with one switch: some types have a class of their own, some pairs share a class
 * that is told which type it serves, and the rest use NXToyCommonRequest with the result class for
 * that type. After the switch, each request is handed a freshly built set of tools and the
 * optional logger through init, so the request is ready to run when returned. Types the switch
 * does not list return null and are never initialised, so callers must check for null before using
 * the result.
 */
package kr.co.callalin.toy.app;

import kr.co.callalin.toy.api.request.NXToyCheckEmailAccountRegisteredRequest;
import kr.co.callalin.toy.api.request.NXToyCommonRequest;
import kr.co.callalin.toy.api.request.NXToyCreateMGTokenForGcidRequest;
import kr.co.callalin.toy.api.request.NXToyEmailAccountResetPasswordRequest;
import kr.co.callalin.toy.api.request.NXToyEmailAccountSignUpRequest;
import kr.co.callalin.toy.api.request.NXToyEncryptForJoinNXKWithGPlus;
import kr.co.callalin.toy.api.request.NXToyEncryptForNXKRealNameAuthentication;
import kr.co.callalin.toy.api.request.NXToyGetBannerListRequest;
import kr.co.callalin.toy.api.request.NXToyGetCustomerServiceInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetEmailUserInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetGameInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetNexonSNRequest;
import kr.co.callalin.toy.api.request.NXToyGetNpsnRequest;
import kr.co.callalin.toy.api.request.NXToyGetPlateInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetSvcInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetTermsListRequest;
import kr.co.callalin.toy.api.request.NXToyGetTermsRequest;
import kr.co.callalin.toy.api.request.NXToyIncrBannerClickCountRequest;
import kr.co.callalin.toy.api.request.NXToyLoginRequest;
import kr.co.callalin.toy.api.request.NXToyMigrationForGcidRequest;
import kr.co.callalin.toy.api.request.NXToyMigrationRequest;
import kr.co.callalin.toy.api.request.NXToyRequest;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.request.NXToyValidateMGTokenRequest;
import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.request.tools.crypt.NXToyCrypt;
import kr.co.callalin.toy.api.request.tools.net.NXToyNetwork;
import kr.co.callalin.toy.api.request.tools.net.logger.NXToyNetworkLogger;
import kr.co.callalin.toy.api.request.tools.platforminfo.NXToyPlatformInfo;
import kr.co.callalin.toy.api.request.tools.result.NXToyResultMaker;
import kr.co.callalin.toy.api.result.NXToyAgreeTermResult;
import kr.co.callalin.toy.api.result.NXToyCountryResult;
import kr.co.callalin.toy.api.result.NXToyCreateMGTokenResult;
import kr.co.callalin.toy.api.result.NXToyEnterResult;
import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.api.result.NXToyOffPushResult;
import kr.co.callalin.toy.api.result.NXToyOnPushResult;
import kr.co.callalin.toy.api.result.NXToyPolicyResult;
import kr.co.callalin.toy.api.result.NXToyRecoverUserWithGcidResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyUserInfoResult;
import kr.co.callalin.toy.api.result.NXToyValidatePolicyResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Makes the request of a request type over a session. Types that are no server request of their
 * own (tags such as ShowAccountMenu or WebShop) give null.
 */
public class NXToyRequestFactory {

    /**
     * Same as the three-argument form with no network logger; init still runs and simply receives
     * null for the logger.
     */
    public static <T extends NXToyRequest> T createRequest(NXToyRequestType type, NXToySession session) {
        return createRequest(type, session, null);
    }

    /**
     * The final (T) cast cannot be checked at run time, because T is inferred from the caller's
     * assignment; asking for the wrong request class therefore fails with ClassCastException where
     * the caller assigns the result, not inside this method.
     */
    @SuppressWarnings("unchecked")
    public static <T extends NXToyRequest> T createRequest(NXToyRequestType type, NXToySession session, NXToyNetworkLogger logger) {
        NXToyRequest request;
        switch (type) {
            // Both login variants share one class, and the type is passed on so the request knows
            // which of the two it is.
            case Login:
            case LoginWithNX:
                request = new NXToyLoginRequest(type, session);
                break;
            // Same sharing as the login pair: one class serves both lookups and is told which one
            // through the type.
            case GetNpsnWithEmail:
            case GetNpsnWithNX:
                request = new NXToyGetNpsnRequest(type, session);
                break;
            case CheckEmailAccountRegistered:
                request = new NXToyCheckEmailAccountRegisteredRequest(session);
                break;
            case EmailAccountSignUp:
                request = new NXToyEmailAccountSignUpRequest(session);
                break;
            case EmailAccountResetPassword:
                request = new NXToyEmailAccountResetPasswordRequest(session);
                break;
            case GetEmailUserInfo:
                request = new NXToyGetEmailUserInfoRequest(session);
                break;
            case GetNexonSN:
                request = new NXToyGetNexonSNRequest(session);
                break;
            case EncryptForNXKRealNameAuthentication:
                request = new NXToyEncryptForNXKRealNameAuthentication(session);
                break;
            case EncryptForJoinNXKWithGPlus:
                request = new NXToyEncryptForJoinNXKWithGPlus(session);
                break;
            case GetSvcInfo:
                request = new NXToyGetSvcInfoRequest(session);
                break;
            case GetSvcInfoForCS:
                request = new NXToyGetCustomerServiceInfoRequest(session);
                break;
            case GetGameInfo:
                request = new NXToyGetGameInfoRequest(session);
                break;
            case GetPlateInfo:
                request = new NXToyGetPlateInfoRequest(session);
                break;
            case GetTermsList:
                request = new NXToyGetTermsListRequest(session);
                break;
            case GetTerms:
                request = new NXToyGetTermsRequest(session);
                break;
            case GetBannerList:
                request = new NXToyGetBannerListRequest(session);
                break;
            case IncrBannerClickCount:
                request = new NXToyIncrBannerClickCountRequest(session);
                break;
            case CreateMGTokenForGcid:
                request = new NXToyCreateMGTokenForGcidRequest(session);
                break;
            // Both token checks use one class, and the type passed in tells it which check to
            // make.
            case ValidateMGToken:
            case ValidateMGTokenForGcid:
                request = new NXToyValidateMGTokenRequest(type, session);
                break;
            case Migration:
                request = new NXToyMigrationRequest(session);
                break;
            case MigrationForGcid:
                request = new NXToyMigrationForGcidRequest(session);
                break;
            // From here on the types need no class of their own: NXToyCommonRequest takes the type
            // and the result class that this type's answer is given as.
            case Enter:
                request = new NXToyCommonRequest(type, session, NXToyEnterResult.class);
                break;
            case GetUserInfo:
                request = new NXToyCommonRequest(type, session, NXToyUserInfoResult.class);
                break;
            case RecoverUser:
                request = new NXToyCommonRequest(type, session, NXToyRecoverUserWithGcidResult.class);
                break;
            case ResolveAlreadyLoginedUser:
                request = new NXToyCommonRequest(type, session, NXToyLoginResult.class);
                break;
            case GetCountry:
                request = new NXToyCommonRequest(type, session, NXToyCountryResult.class);
                break;
            case AgreeTerms:
                request = new NXToyCommonRequest(type, session, NXToyAgreeTermResult.class);
                break;
            case GetPolicy:
                request = new NXToyCommonRequest(type, session, NXToyPolicyResult.class);
                break;
            case ValidatePolicy:
                request = new NXToyCommonRequest(type, session, NXToyValidatePolicyResult.class);
                break;
            case OnPush:
                request = new NXToyCommonRequest(type, session, NXToyOnPushResult.class);
                break;
            case OffPush:
                request = new NXToyCommonRequest(type, session, NXToyOffPushResult.class);
                break;
            case CreateMGToken:
                request = new NXToyCommonRequest(type, session, NXToyCreateMGTokenResult.class);
                break;
            // These three types have no special result class, so they share the base NXToyResult
            // class.
            case UnregisterService:
            case RegisterPush:
            case GetPromotion:
                request = new NXToyCommonRequest(type, session, NXToyResult.class);
                break;
            // Returning here skips init below, so no tools are built for unlisted types and the
            // caller gets null.
            default:
                return null;
        }
        // Runs only once the switch has set request, which every branch that does not return does.
        // Each call builds its own tools, so two requests never share a network, crypt or
        // result-maker instance.
        request.init(tools(), logger);
        return (T) request;
    }

    /**
     * Creates a new network, crypt and result maker on every call; only the platform info comes
     * from the shared default that NXToyPlatformInfo provides.
     */
    private static NXToyRequestTools tools() {
        return new NXToyRequestTools.Builder()
                .setNetwork(new NXToyNetwork())
                .setPlatformInfo(NXToyPlatformInfo.getDefaultPlatformInfo())
                .setCrypt(new NXToyCrypt())
                .setResultMaker(new NXToyResultMaker())
                .build();
    }
}
