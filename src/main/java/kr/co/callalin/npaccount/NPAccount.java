/*
 * Fronts the account SDK as one process-wide singleton. getInstance(Activity) builds it once from
 * the application context. Later calls only swap the current activity and, when the service id
 * changes, write the new id to the preferences and the session. Most members build a toy server
 * request on the current session, send it asynchronously, update the session or preferences on
 * success and pass the result to the caller's listener; login-related results also reach every
 * registered result listener. Provider work goes through NPAuthPlugin instances that are created
 * on first use and cached per login type, and screens are dialogs shown on the given activity.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.callalin.android.NPNexonCom;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Error;
import com.callalin.platform.store.billing.Transaction;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.billing.vendor.google.util.SkuDetails;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.NPAuthUser;
import kr.co.callalin.android.sns.daum.NPDaum;
import kr.co.callalin.android.sns.email.NPEmail;
import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.legoid.NPLegoId;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionListener;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.android.push.local.NPNotificationData;
import kr.co.callalin.mdev.android.util.NXAdsUtil;
import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.npaccount.banner.NXBannerManager;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.gcm.NXLocalPushReceiver;
import kr.co.callalin.npaccount.gcm.NXNotification;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.npaccount.plate.NXPlateManager;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.npaccount.stats.NPMapWrapper;
import kr.co.callalin.toy.android.ui.auth.NPAgreeTermsDialog;
import kr.co.callalin.toy.android.ui.auth.NPLoginSelectDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.backup.NPDataBackupDialog;
import kr.co.callalin.toy.android.ui.backup.NPDataRestoreDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPPushSettingDialog;
import kr.co.callalin.toy.android.ui.board.NPCSDialog;
import kr.co.callalin.toy.android.ui.board.NPEventWebDialog;
import kr.co.callalin.toy.android.ui.board.NPShopDialog;
import kr.co.callalin.toy.android.ui.board.NPShowTodayDialog;
import kr.co.callalin.toy.android.ui.board.NPWebDialogFullScreen;
import kr.co.callalin.toy.android.ui.board.NPWebDialogTitleBar;
import kr.co.callalin.toy.android.ui.etc.NPSettlementFundDialog;
import kr.co.callalin.toy.android.ui.etc.NPShareDialog;
import kr.co.callalin.toy.api.request.NXToyCommonRequest;
import kr.co.callalin.toy.api.request.NXToyGetSvcInfoRequest;
import kr.co.callalin.toy.api.request.NXToyLoginRequest;
import kr.co.callalin.toy.api.request.NXToyRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyAdIdResult;
import kr.co.callalin.toy.api.result.NXToyBillingResult;
import kr.co.callalin.toy.api.result.NXToyCountryResult;
import kr.co.callalin.toy.api.result.NXToyCreateMGTokenResult;
import kr.co.callalin.toy.api.result.NXToyEnterResult;
import kr.co.callalin.toy.api.result.NXToyFriendsResult;
import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.api.result.NXToyNexonSNResult;
import kr.co.callalin.toy.api.result.NXToyPolicyResult;
import kr.co.callalin.toy.api.result.NXToyRecoverUserWithGcidResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyRuntimePermissionResult;
import kr.co.callalin.toy.api.result.NXToyServiceInfoResult;
import kr.co.callalin.toy.api.result.model.NXToyBillingProduct;
import kr.co.callalin.toy.api.result.model.NXToyBillingTransaction;
import kr.co.callalin.toy.api.result.model.NXToyPolicy;
import kr.co.callalin.toy.api.result.model.NXToyTerm;
import kr.co.callalin.toy.listener.NPListener;
import kr.co.callalin.toy.session.NXToySession;

import org.json.JSONObject;

/**
 * The account SDK's facade. getInstance(Activity) starts the SDK once: the service id (the
 * "NPAServiceID" meta-data unless the caller names one), the common preferences, the toy session
 * and locale managers, and MAP. Each member then hands its work to the class that does it: the
 * toy server requests, the login providers (NPAuthPlugin), the managers and screens of the SDK.
 */
public class NPAccount {
    /**
     * Login types as the session stores them. plugin maps each provider type to a provider, and
     * types 1 and 8 use the same provider class. GUEST has no provider and signs in with the
     * device's UUID.
     */
    public static final int LOGIN_TYPE_NXCOM = 1;
    public static final int LOGIN_TYPE_EMAIL = 4;
    public static final int LOGIN_TYPE_DAUM = 5;
    public static final int LOGIN_TYPE_NXCOM_KR = 8;
    public static final int LOGIN_TYPE_FACEBOOK = 101;
    public static final int LOGIN_TYPE_GOOGLE = 103;
    public static final int LOGIN_TYPE_LEGOID = 106;
    public static final int LOGIN_TYPE_GCID = 9998;
    public static final int LOGIN_TYPE_GUEST = 9999;

    /** The toy server's answers that leave the session unusable: account gone, token invalid. */
    private static final int[] AUTH_CRASH_ERRORS = {1203, 1401};

    /**
     * Preference file that remembers the ids of scheduled local pushes, so cancelAllLocalPush can
     * cancel alarms that AlarmManager itself cannot list.
     */
    private static final String LOCAL_PUSH_PREF = "NPALocalPush";
    /**
     * Action set on every local push intent. PendingIntent matching compares action and component
     * but not extras, so the same action with the same request code lets cancelLocalPush find the
     * alarm that dispatchLocalPush set.
     */
    private static final String LOCAL_PUSH_ACTION = "kr.co.callalin.npaccount.LOCAL_PUSH";

    /**
     * The singleton, read and written only inside the synchronized getInstance methods.
     */
    private static NPAccount instance;

    /**
     * getInstance changes this only when it is given a non-null id that differs from the current
     * one.
     */
    public String serviceID;

    private final Context context;
    /**
     * Replaced by each getInstance and login call. logout, getFriends, fbGetFriends and the Play
     * Games members that take no activity use the last one stored.
     */
    private Activity activity;
    private final NPCommonPrefCtl prefCtl;
    private final NXToySessionManager sessionManager;
    private final NXToyLocaleManager localeManager;
    /**
     * Providers built by plugin, one per login type, kept for the life of the singleton so a
     * provider's sign-in state carries over between calls.
     */
    private final Map<Integer, NPAuthPlugin> plugins = new HashMap<Integer, NPAuthPlugin>();
    /**
     * Copy-on-write, so a listener can register or unregister while deliverLogin is iterating
     * without disturbing the loop.
     */
    private final List<NPListener> resultListeners = new CopyOnWriteArrayList<NPListener>();
    /** The account a login answered 1301 (left) or 1202 (signed in elsewhere) for, until resolved. */
    private NXToySession pendingSession;
    /**
     * The Play Games provider, created by googleGame; the same object is also cached in plugins
     * under LOGIN_TYPE_GCID once plugin is asked for that type.
     */
    private NPGoogleGame googleGame;

    /** Null until getInstance(Activity) has started the SDK. */
    public static synchronized NPAccount getInstance() {
        return instance;
    }

    public static synchronized NPAccount getInstance(Activity activity) {
        // On first use the id comes from the manifest meta-data. Afterwards the instance's own id
        // is passed, so a later call only refreshes the activity.
        return getInstance(activity, instance != null ? instance.serviceID : metaDataServiceID(activity));
    }

    public static synchronized NPAccount getInstance(Activity activity, String serviceID) {
        // The instance is built once; the activity given first is used by the constructor only for
        // NPMapWrapper.initialize.
        if (instance == null) {
            instance = new NPAccount(activity);
        }
        // The activity is replaced even when the instance already exists, so later calls that take
        // no activity use the newest screen.
        instance.activity = activity;
        // A null id or an unchanged id leaves the preferences and session untouched. A new id is
        // written to the preferences, stamped into the session and saved before the instance is
        // returned.
        if (serviceID != null && !serviceID.equals(instance.serviceID)) {
            instance.serviceID = serviceID;
            instance.prefCtl.setServiceID(serviceID);
            instance.session().setServiceId(serviceID);
            instance.sessionManager.save();
        }
        return instance;
    }

    private NPAccount(Activity activity) {
        // The application context outlives any activity, so the singleton can hold it without
        // keeping a screen alive.
        context = activity.getApplicationContext();
        prefCtl = NPCommonPrefCtl.getInstance(context, null);
        sessionManager = NXToySessionManager.getInstance(context);
        localeManager = NXToyLocaleManager.getInstance(context);
        // MAP is initialized once, because the constructor runs only once.
        NPMapWrapper.initialize(activity);
    }

    private static String metaDataServiceID(Activity activity) {
        try {
            // metaData is null when the manifest declares no meta-data at all, and getString gives
            // null for a missing key. In both cases the service id stays unset.
            Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString("NPAServiceID");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Read through the manager on every call, so no member holds its own copy of the session.
     */
    private NXToySession session() {
        return sessionManager.getSession();
    }

    /**
     * Every request carries a session. The one-argument form uses the current session, while
     * recover and resolve pass a pending one.
     */
    private NXToyCommonRequest request(NXToyRequestType type, NXToySession session) {
        return NXToyRequestUtil.create(type, session);
    }

    private NXToyCommonRequest request(NXToyRequestType type) {
        return request(type, session());
    }

    /**
     * The listener is attached before execAsync starts the request, so it is in place whenever the
     * answer arrives.
     */
    private static void send(NXToyRequest request, NXToyRequestListener listener) {
        request.setListener(listener);
        request.execAsync();
    }

    /**
     * Builds a local result with the message as both its text and its detail. A null type gives
     * request code 0, as used for provider answers that have no toy request.
     */
    private static NXToyResult result(int code, String message, NXToyRequestType type) {
        return new NXToyResult(code, message, message, type == null ? 0 : type.getCode());
    }

    // ---- login and session ----

    /**
     * Guests sign in to the toy server with this device's id. Other types sign in with their
     * provider: one whose own screens signed in to the toy server answers with that result, the
     * others' accounts are then signed in to the toy server with the provider's id and token. A
     * login that names no type (0) lets the user pick one of the game's default login types.
     */
    public void login(final Activity activity, final int loginType, final NPListener listener) {
        // Stored for later calls that take no activity, such as logout and getFriends.
        this.activity = activity;
        // On this path the dialog answers the listener, and this method itself delivers nothing to
        // the registered listeners.
        if (loginType == 0) {
            NPLoginSelectDialog dialog = NPLoginSelectDialog.newInstance(prefCtl.getDefaultLoginTypeList());
            dialog.setResultListener(listener);
            dialog.show(activity.getFragmentManager(), NPLoginSelectDialog.TAG);
            return;
        }
        if (loginType == LOGIN_TYPE_GUEST) {
            // The guest's id is the UUID kept by guestID, sent with an empty password.
            loginToToy(loginType, guestID(), "", listener);
            return;
        }
        NPAuthPlugin plugin = plugin(activity, loginType);
        // A type with no provider, or one whose provider failed to build, answers CODE_NOT_SUPPORT
        // through deliverLogin, so registered listeners hear it too.
        if (plugin == null) {
            deliverLogin(listener, result(NPAuthPlugin.CODE_NOT_SUPPORT, "login type " + loginType + " is not supported", NXToyRequestType.Login));
            return;
        }
        plugin.setExtraData(NXJsonUtil.toJsonString(session()));
        plugin.login(activity, new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle data) {
                // Three cases follow. A provider that reached the toy server itself returns the
                // login result as JSON under KEY_TOY_RESULT, which is applied as is. Any other
                // successful provider login hands its id and token to loginToToy. A failure is
                // reported with the provider's own code and message.
                String toyResult = data == null ? null : data.getString(NPAuthPlugin.KEY_TOY_RESULT);
                if (toyResult != null) {
                    NXToyLoginResult result = NXJsonUtil.fromObject(toyResult, NXToyLoginResult.class);
                    takeLogin(result, loginType);
                    deliverLogin(listener, result);
                } else if (code == 0 && data == null && loginType == LOGIN_TYPE_GCID) {
                    // Play Games signs in without data: the account is its current player.
                    session().setGcId(googleGame.getGcId());
                    // The gcId stored in the session is also the id that signs in to the toy
                    // server.
                    loginToToy(loginType, googleGame.getGcId(), "", listener);
                } else if (code == 0) {
                    loginToToy(loginType, data.getString(NPAuthPlugin.KEY_ID), data.getString(NPAuthPlugin.KEY_ACCESSTOKEN), listener);
                } else {
                    deliverLogin(listener, result(code, message, NXToyRequestType.Login));
                }
            }
        });
    }

    public void loginForKakao(Activity activity, String accessToken, String refreshToken, NPListener listener) {
        deliverLogin(listener, result(NPAuthPlugin.CODE_NOT_SUPPORT, "Kakao login is not supported", NXToyRequestType.Login));
    }

    /**
     * Signs in with another login type; the session becomes that account's. A guest's is a link:
     * the login goes with the guest's session, and the toy server adds it to the guest's account
     * (1202 when it already belongs to another account).
     */
    public void changeAccount(Activity activity, int loginType, NPListener listener) {
        login(activity, loginType, listener);
    }

    private void loginToToy(final int loginType, String id, String password, final NPListener listener) {
        // The request type is chosen from the login type, and the request goes with the current
        // session.
        NXToyLoginRequest request = NXToyRequestUtil.create(NXToyRequestType.getTypeFromLoginType(loginType), session());
        // MAP's client metadata, as base64 JSON, goes with the credentials.
        request.set(id, password, loginType, NPMapWrapper.base64JSONClientMetadata());
        send(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // takeLogin updates the session before deliverLogin runs, so a listener that reads
                // getLoginType already sees the new account.
                takeLogin((NXToyLoginResult) result, loginType);
                deliverLogin(listener, result);
            }
        });
    }

    /**
     * errorCode 0 signs the account in, stores its UM key and drops any pending account. 1301 and
     * 1202 park the answer's npsn and token in pendingSession for recoverUser or
     * resolveAlreadyLoginedUser. Any other code leaves both the session and pendingSession
     * unchanged.
     */
    private void takeLogin(NXToyLoginResult result, int loginType) {
        if (result.errorCode == 0) {
            pendingSession = null;
            signIn(result.result.npSN, result.result.npToken, loginType);
            session().setUMKey(result.result.umKey);
            // Saved again because signIn saved before the UM key was set.
            sessionManager.save();
        } else if (result.errorCode == 1301 || result.errorCode == 1202) {
            // The pending session is a new object, not the manager's, so the current session stays
            // as it was until the user recovers or resolves.
            pendingSession = new NXToySession();
            pendingSession.setServiceId(serviceID);
            pendingSession.setNpsn(result.result.npSN);
            pendingSession.setNPToken(result.result.npToken);
            pendingSession.setType(loginType);
        }
    }

    /**
     * Writes npsn, token and type into the manager's session and saves at once, so the sign-in
     * persists before any listener hears of it.
     */
    private void signIn(long npsn, String npToken, int loginType) {
        NXToySession session = session();
        session.setNpsn(npsn);
        session.setNPToken(npToken);
        session.setType(loginType);
        sessionManager.save();
        // Signing out (npsn 0) is no login for MAP.
        if (npsn != 0) {
            NPMapWrapper.setNpsn(String.valueOf(npsn));
        }
    }

    private void clearSession() {
        // Signing out stores npsn 0, no token and type -1. Type -1 matches no login type, so
        // plugins.get and plugin find no provider for it afterwards.
        signIn(0, null, -1);
    }

    private String guestID() {
        // An empty stored UUID means none has been made yet. A random one is then created and
        // kept, so the same device id goes to the toy server on every later guest login, Enter and
        // AgreeTerms call.
        String uuid = prefCtl.getUUID();
        if (uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            prefCtl.setUUID(uuid);
        }
        return uuid;
    }

    /**
     * The caller's listener hears first, then each registered listener hears once. A caller
     * listener that is also registered is skipped in the loop so it is not told twice.
     */
    private void deliverLogin(NPListener listener, NXToyResult result) {
        if (listener != null) {
            listener.onResult(result);
        }
        for (NPListener registered : resultListeners) {
            if (registered != listener) {
                registered.onResult(result);
            }
        }
    }

    /** A registered listener also hears every login, logout and recovery result. */
    public void registerResultListener(NPListener listener) {
        // The list keeps duplicates, so a listener added twice hears each result twice.
        resultListeners.add(listener);
    }

    public void unregisterResultListener(NPListener listener) {
        resultListeners.remove(listener);
    }

    /** Also signs the current account's provider out, then forgets the session. */
    public void logout(NPListener listener) {
        // Without a stored activity only an already built provider is used, because plugin needs
        // the activity to build the Facebook and Play Games providers.
        NPAuthPlugin plugin = activity == null ? plugins.get(getLoginType()) : plugin(activity, getLoginType());
        if (plugin != null) {
            // The provider's answer is only logged. The session is cleared and the listener told
            // without waiting for that answer.
            plugin.logout(context, new NPAuthListener() {
                @Override
                public void onResult(int code, String message, Bundle data) {
                    NXLog.debug("provider logout: " + code);
                }
            });
        }
        clearSession();
        // A local success result with no request type, delivered to the caller and to every
        // registered listener.
        deliverLogin(listener, new NXToyResult(0, "", ""));
    }

    /** The account leaves the service; the session is forgotten. */
    public void unregisterService(final NPListener listener) {
        // On success the session is cleared before the listeners hear, so they see the signed-out
        // state. A failure leaves the session in place.
        send(request(NXToyRequestType.UnregisterService), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode == 0) {
                    clearSession();
                }
                deliverLogin(listener, result);
            }
        });
    }

    /** Brings back the account a login found left (1301), or the current one. */
    public void recoverUser(Activity activity, final NPListener listener) {
        final NXToySession target = pendingSession != null ? pendingSession : session();
        // The type is read before the request is sent, so the recovered account is signed in with
        // the type it logged in with.
        final int loginType = target.getType();
        send(request(NXToyRequestType.RecoverUser, target), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode == 0) {
                    pendingSession = null;
                    // A successful RecoverUser answer is read as the with-gcid result type to get
                    // npSN and npToken.
                    NXToyRecoverUserWithGcidResult recovered = (NXToyRecoverUserWithGcidResult) result;
                    // pendingSession is cleared first, so a later recover or resolve falls back to
                    // the current session.
                    signIn(recovered.result.npSN, recovered.result.npToken, loginType);
                }
                deliverLogin(listener, result);
            }
        });
    }

    /**
     * Signs in here the account a login found signed in elsewhere (1202), or the current one; the
     * toy server ends its other sessions.
     */
    public void resolveAlreadyLoginedUser(Activity activity, final NPListener listener) {
        final NXToySession target = pendingSession != null ? pendingSession : session();
        // The type is taken from the target before the request, because takeLogin needs it when
        // the answer comes.
        final int loginType = target.getType();
        send(request(NXToyRequestType.ResolveAlreadyLoginedUser, target), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The answer is read as a login result, so takeLogin applies the same rules:
                // success signs the account in, and another 1301 or 1202 parks it again.
                takeLogin((NXToyLoginResult) result, loginType);
                deliverLogin(listener, result);
            }
        });
    }

    /** The flag does not change how the account is resolved. */
    public void resolveAlreadyLoginedUser(Activity activity, boolean isLink, NPListener listener) {
        resolveAlreadyLoginedUser(activity, listener);
    }

    /**
     * The toy server's start answer; its ending banner and base plates are kept for the banner and
     * plate managers, the service's client id and title for the web pages and alerts.
     */
    public void enterToy(Activity activity, final NPListener listener) {
        // The device's UUID goes with Enter; it is created here if no guest login has made one
        // yet.
        send(request(NXToyRequestType.Enter).set("uuid", guestID()), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode == 0) {
                    NXToyEnterResult.ResultSet enter = ((NXToyEnterResult) result).result;
                    if (enter.endBanner != null) {
                        // The ending banner is stored as JSON text, replacing any earlier one; an
                        // answer without a banner keeps the stored one.
                        prefCtl.setEndingBanner(NXJsonUtil.toJsonString(enter.endBanner));
                    }
                    if (enter.basePlate != null) {
                        // Base plates are stored per locale code. The key is the locale manager's
                        // code, for example "ko_KR", and not a locale set through setLocale.
                        prefCtl.setBasePlate(localeManager.getLocale().getLocaleCode(), NXJsonUtil.toJsonString(enter.basePlate));
                    }
                    if (enter.service != null) {
                        prefCtl.setServiceClientId(enter.service.clientId);
                        prefCtl.setServiceTitle(enter.service.title);
                    }
                }
                // The listener hears every answer, successful or not, after the preferences are
                // updated.
                listener.onResult(result);
            }
        });
    }

    public int getLoginType() {
        // The type of the stored session; it is -1 after logout or unregisterService.
        return session().getType();
    }

    public boolean isGlobal() {
        return session().isGlobal();
    }

    /**
     * Linear scan of AUTH_CRASH_ERRORS. For example, 1203 gives true and 1301 gives false, so an
     * account that has left is not treated as a broken session.
     */
    public boolean isAuthCrashError(int errorCode) {
        for (int code : AUTH_CRASH_ERRORS) {
            if (code == errorCode) {
                return true;
            }
        }
        return false;
    }

    public void getUserInfo(NPListener listener) {
        send(request(NXToyRequestType.GetUserInfo), toRequestListener(listener));
    }

    /** The service's info; its real-name check level is kept in the common preferences. */
    public void getServiceInfo(final NPListener listener) {
        // GetSvcInfo uses its own request class, built on the current session.
        NXToyGetSvcInfoRequest request = NXToyRequestUtil.create(NXToyRequestType.GetSvcInfo, session());
        send(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode == 0) {
                    // nxkATL is stored as its string form, and only on success.
                    prefCtl.setNxkATL(String.valueOf(((NXToyServiceInfoResult) result).result.nxkATL));
                }
                listener.onResult(result);
            }
        });
    }

    /** The NX ID sign-in screen asks for the id and password whose serial number is looked up. */
    public void getNexonSN(Activity activity, final NPGetNexonSNListener listener) {
        // The cast holds because plugin builds this provider class for LOGIN_TYPE_NXCOM.
        NPNexonCom nexonCom = (NPNexonCom) plugin(activity, LOGIN_TYPE_NXCOM);
        nexonCom.setExtraData(NXJsonUtil.toJsonString(session()));
        nexonCom.getNexonSN(activity, new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle data) {
                String json = data == null ? null : data.getString(NPAuthPlugin.KEY_TOY_RESULT);
                // Without a toy result under KEY_TOY_RESULT, the provider's own code and message
                // answer, with no serial number.
                if (json == null) {
                    listener.onNPGetNexonSN(result(code, message, NXToyRequestType.GetNexonSN), null);
                    return;
                }
                NXToyNexonSNResult result = NXJsonUtil.fromObject(json, NXToyNexonSNResult.class);
                // The serial number is handed on as text only when the toy server answered 0;
                // otherwise it is null.
                listener.onNPGetNexonSN(result, result.errorCode == 0 ? String.valueOf(result.result.nexonSN) : null);
            }
        });
    }

    // ---- options, country and locale ----

    public void setOptions(NPOptions options) {
        NPOptionManager.getInstance().setOptions(options);
    }

    public NPOptions getOptions() {
        return NPOptionManager.getInstance().getOptions();
    }

    /** Null (a code number the SDK does not know) goes back to the device's country. */
    public void setCountry(NXLocale.COUNTRY country) {
        // The empty string is what getCountry reads as "no country set", because
        // getCountryFromCountryCode finds no match for it.
        prefCtl.setCountry(country == null ? "" : country.getCountryCode());
    }

    /** The country set, else the device's, else that of the SDK's language. */
    public NXLocale.COUNTRY getCountry() {
        // Three steps are tried: the stored code, then the locale manager's country, then the
        // country part of the SDK's locale.
        NXLocale.COUNTRY country = NXLocale.getCountryFromCountryCode(prefCtl.getCountry());
        if (country == null) {
            country = localeManager.getCountry();
        }
        if (country == null) {
            // The country letters follow "xx_" in a locale code. For example, "en_GB" gives
            // substring(3) = "GB", which is UnitedKingdom. Every LOCALE code's country part has a
            // COUNTRY entry.
            country = NXLocale.getCountryFromCountryCode(getLocale().getLocaleCode().substring(3));
        }
        return country;
    }

    public String getCountryLetterCode() {
        return getCountry().getCountryCode();
    }

    /** Null (a code number the SDK does not know) goes back to the device's language. */
    public void setLocale(NXLocale.LOCALE locale) {
        prefCtl.setLocale(locale == null ? "" : locale.getLocaleCode());
    }

    public NXLocale.LOCALE getLocale() {
        // A stored code that names no LOCALE, including the empty one setLocale writes for null,
        // falls back to the locale manager's locale.
        NXLocale.LOCALE locale = NXLocale.getLocaleFromLocaleCode(prefCtl.getLocale());
        return locale != null ? locale : localeManager.getLocale();
    }

    /** The country the toy server places the player in. */
    public void getCountryFromServer(NPListener listener) {
        // The answer passes to the listener unchanged; nothing is stored.
        send(request(NXToyRequestType.GetCountry), toRequestListener(listener));
    }

    /** As getCountryFromServer, and that country becomes the SDK's country. */
    public void loadLocatedCountry(final NPListener listener) {
        send(request(NXToyRequestType.GetCountry), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode == 0) {
                    // A country code the SDK does not know becomes null, which setCountry stores
                    // as empty, so getCountry falls back.
                    setCountry(NXLocale.getCountryFromCountryCode(((NXToyCountryResult) result).result.country));
                }
                listener.onResult(result);
            }
        });
    }

    // ---- push ----

    public void setPushAgreement(int agreement, final NPAsyncListener listener) {
        // Adapts the NPAsyncListener to the NPListener overload, which does the work.
        setPushAgreement(agreement, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                listener.onAsync(result);
            }
        });
    }

    /** 1 agrees to pushes, anything else declines; the answer is kept once the toy server has it. */
    public void setPushAgreement(int agreement, final NPListener listener) {
        // Any value other than 1 counts as 0. For example, 2 sends OffPush and stores 0.
        final int agree = agreement == 1 ? 1 : 0;
        send(request(agree == 1 ? NXToyRequestType.OnPush : NXToyRequestType.OffPush), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode == 0) {
                    // Stored only on success, so a failed request keeps the previous choice in the
                    // preferences.
                    prefCtl.setPushAgree(agree);
                }
                listener.onResult(result);
            }
        });
    }

    /** Registers this device's push token, with the sender's project id, at the toy server. */
    public void gcmInit(Activity activity, final String projectID) {
        // The token comes asynchronously from Firebase. Without it nothing is registered and only
        // a log line is written.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    NXLog.error("no push token: " + task.getException());
                    return;
                }
                // The registration answer is only logged; no caller is told of it.
                send(request(NXToyRequestType.RegisterPush).set("projectID", projectID).set("pushToken", task.getResult()), new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        NXLog.debug("push token registered: " + result.errorCode);
                    }
                });
            }
        });
    }

    /** Shows the notification after data.sec seconds, through the push receiver. */
    public void dispatchLocalPush(Activity activity, NPNotificationData data) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // data.sec is in seconds, so 60 sets the alarm 60000 ms from now. The request code is
        // data.id, so a second dispatch with the same id replaces the first alarm and its extras.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + data.sec * 1000, localPush(data.id, data));
        SharedPreferences pref = context.getSharedPreferences(LOCAL_PUSH_PREF, Context.MODE_PRIVATE);
        // The stored set is copied before it is changed, because the set SharedPreferences returns
        // must not be modified.
        Set<String> ids = new HashSet<String>(pref.getStringSet("ids", Collections.<String>emptySet()));
        ids.add(String.valueOf(data.id));
        pref.edit().putStringSet("ids", ids).apply();
    }

    /**
     * Cancelling rebuilds the same broadcast PendingIntent without extras. Extras do not count
     * when PendingIntents are matched, so the id alone finds the alarm.
     */
    public void cancelLocalPush(Activity activity, int id) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(localPush(id, null));
        SharedPreferences pref = context.getSharedPreferences(LOCAL_PUSH_PREF, Context.MODE_PRIVATE);
        Set<String> ids = new HashSet<String>(pref.getStringSet("ids", Collections.<String>emptySet()));
        // The id leaves the remembered set whether or not an alarm is still pending, for example
        // after it has already fired.
        ids.remove(String.valueOf(id));
        pref.edit().putStringSet("ids", ids).apply();
    }

    public void cancelAllLocalPush(Activity activity) {
        SharedPreferences pref = context.getSharedPreferences(LOCAL_PUSH_PREF, Context.MODE_PRIVATE);
        // Iterates a copy, because each cancelLocalPush call rewrites the stored set.
        for (String id : new ArrayList<String>(pref.getStringSet("ids", Collections.<String>emptySet()))) {
            // Ids were stored as the decimal text of ints, so parseInt turns them back into
            // request codes.
            cancelLocalPush(activity, Integer.parseInt(id));
        }
    }

    private PendingIntent localPush(int id, NPNotificationData data) {
        Intent intent = new Intent(context, NXLocalPushReceiver.class).setAction(LOCAL_PUSH_ACTION);
        if (data != null) {
            intent.putExtra(NXNotification.KEY_ID, String.valueOf(data.id))
                    .putExtra(NXNotification.KEY_TITLE, data.title)
                    .putExtra(NXNotification.KEY_MSG, data.msg)
                    .putExtra(NXNotification.KEY_META, data.meta);
        }
        // FLAG_UPDATE_CURRENT makes a repeated id replace the extras of the existing intent. Newer
        // Android releases require a mutability flag such as FLAG_IMMUTABLE.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // ---- terms and policies ----

    /** Every required term not yet agreed is shown. */
    public void showTermsOfAgree(Activity activity, NPListener listener) {
        NPAgreeTermsDialog dialog = NPAgreeTermsDialog.newInstance(null);
        dialog.setResultListener(listener);
        dialog.show(activity.getFragmentManager(), NPAgreeTermsDialog.TAG);
    }

    public void agree(Activity activity, List<NXToyTerm> terms, final NPListener listener) {
        // The agreed terms go with the device's UUID, and only a success sets the stored
        // terms-agreed flag.
        send(request(NXToyRequestType.AgreeTerms).set("terms", terms).set("uuid", guestID()), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode == 0) {
                    prefCtl.setIsTermsOfAgree(true);
                }
                listener.onResult(result);
            }
        });
    }

    public void getPolicy(String type, NPListener listener) {
        // type names the policy set; showSettlementFund asks for "terms".
        send(request(NXToyRequestType.GetPolicy).set("type", type), toRequestListener(listener));
    }

    public void validatePolicy(int code, Map<String, Object> data, NPListener listener) {
        send(request(NXToyRequestType.ValidatePolicy).set("code", code).set("data", data), toRequestListener(listener));
    }

    /**
     * Wraps an NPListener so a toy request's answer reaches it unchanged. It is used by the
     * members that keep nothing from the answer.
     */
    private static NXToyRequestListener toRequestListener(final NPListener listener) {
        return new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                listener.onResult(result);
            }
        };
    }

    // ---- screens ----

    public void showAccountMenu(Activity activity, NPListener listener) {
        // Unlike the other screens, this is a plain dialog built on the activity rather than a
        // fragment.
        new NPAccountMenuDialog(activity, listener).show();
    }

    public void showBanner(Activity activity, int groupCode, NPBannerListener listener) {
        NXBannerManager.getInstance(activity).showBanner(activity, groupCode, listener);
    }

    public void getBanners(int groupCode, NPListener listener) {
        // Uses the application context, because no screen is shown.
        NXBannerManager.getInstance(context).getBanners(groupCode, listener);
    }

    public void showEndingBanner(Activity activity, NPEndingBannerListener listener) {
        NXBannerManager.getInstance(activity).showEndingBanner(activity, listener);
    }

    public void showNotice(Activity activity) {
        NXBoardManager.getInstance(activity).showNotice(activity, null);
    }

    public void showNotice(Activity activity, NPCloseListener listener) {
        NXBoardManager.getInstance(activity).showNotice(activity, listener);
    }

    public void showFAQ(Activity activity) {
        NXBoardManager.getInstance(activity).showFAQ(activity);
    }

    public void showForum(Activity activity, int forumId) {
        NXBoardManager.getInstance(activity).showForum(activity, forumId);
    }

    public void showWeb(Activity activity, String title, String url) {
        NPWebDialogTitleBar.newInstance(title, url).show(activity.getFragmentManager(), NPWebDialogTitleBar.TAG);
    }

    /**
     * The page is shown full screen, in the orientation asked for ("landscape" or "portrait"; any
     * other leaves the game's) while it is open; a link to the callback scheme closes it.
     */
    public void showWeb(Activity activity, String url, String orientation, String callbackScheme) {
        // Matching ignores case. For example, "Landscape" gives SENSOR_LANDSCAPE, and "auto" gives
        // UNSPECIFIED.
        int requested = "landscape".equalsIgnoreCase(orientation) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : "portrait".equalsIgnoreCase(orientation) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        NPWebDialogFullScreen.newInstance(url, requested, callbackScheme).show(activity.getFragmentManager(), NPWebDialogFullScreen.TAG);
    }

    public void showEventWeb(Activity activity, String url) {
        NPEventWebDialog.newInstance(url).show(activity.getFragmentManager(), NPEventWebDialog.TAG);
    }

    public void showCustomerService(Activity activity) {
        NXPlateManager.getInstance(activity).showCustomerService(activity);
    }

    public void showCustomerService(Activity activity, Map<String, Object> data) {
        NXPlateManager.getInstance(activity).showCustomerService(activity, data);
    }

    public void showHelpCenter(Activity activity, Map<String, Object> data) {
        // The data map reaches the help screen as a JSON string.
        NPCSDialog.newInstance(NXJsonUtil.toJsonString(data)).show(activity.getFragmentManager(), NPCSDialog.TAG);
    }

    public void showPlate(Activity activity, int group, Map<String, Object> data, NPPlateListener listener) {
        NXPlateManager.getInstance(activity).showPlate(activity, group, data, listener);
    }

    public void showTermsList(Activity activity, String title) {
        NXPlateManager.getInstance(activity).showTermsList(activity, title);
    }

    public void showMyAccount(Activity activity, String title) {
        NXPlateManager.getInstance(activity).showMyAccount(activity, title);
    }

    public void showGameInfo(Activity activity) {
        NXPlateManager.getInstance(activity).showGameInfo(activity);
    }

    public void showToday(Activity activity, int groupCode) {
        NPShowTodayDialog.newInstance(groupCode).show(activity.getFragmentManager(), NPShowTodayDialog.TAG);
    }

    public void webShop(Activity activity, int shopId, NPListener listener) {
        // The listener is set before show, so the dialog can report as soon as it opens.
        NPShopDialog dialog = NPShopDialog.newInstance(shopId);
        dialog.setResultListener(listener);
        dialog.show(activity.getFragmentManager(), NPShopDialog.TAG);
    }

    public void showPushNSmsSetting(Activity activity, NPListener listener) {
        showPushNSmsSetting(activity, null, null, null, listener);
    }

    public void showPushNSmsSetting(Activity activity, String title, String pushTitle, String smsTitle, NPListener listener) {
        NPPushSettingDialog dialog = NPPushSettingDialog.newInstance(title, pushTitle, smsTitle);
        dialog.setResultListener(listener);
        dialog.show(activity.getFragmentManager(), NPPushSettingDialog.TAG);
    }

    /** The item screen links the terms of the toy server's purchase policy (2502). */
    public void showSettlementFund(final Activity activity, final String itemName, final String itemPrice, final NPListener listener) {
        // The purchase-policy terms are fetched first. A failed fetch goes to the listener, and no
        // screen is shown.
        getPolicy("terms", new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode != 0) {
                    listener.onResult(result);
                    return;
                }
                NPSettlementFundDialog dialog = NPSettlementFundDialog.newInsatnce(itemName, itemPrice);
                dialog.setResultListener(listener);
                // Every policy coded 2502 sets the terms, so with several of them the last one
                // wins. With none, the dialog shows without terms.
                for (NXToyPolicy policy : ((NXToyPolicyResult) result).result.policy) {
                    if (policy.code == 2502) {
                        dialog.setPolicyTerms(policy.terms);
                    }
                }
                dialog.show(activity.getFragmentManager(), NPSettlementFundDialog.TAG);
            }
        });
    }

    /** The image path is shared as the link under the text. */
    public void commonShare(Activity activity, String subject, String imagePath, String text) {
        // The dialog takes its arguments as subject, text, then image path, an order different
        // from this method's.
        NPShareDialog.newInstance(subject, text, imagePath).show(activity.getFragmentManager(), NPShareDialog.TAG);
    }

    public void showDataBackup(Activity activity, NPDataBackupListener listener) {
        // Both public overloads lead to the private one. It answers the backup listener when one
        // is given, otherwise the plain listener.
        showDataBackup(activity, null, null, listener);
    }

    public void showDataBackup(Activity activity, String title, NPListener listener) {
        showDataBackup(activity, title, listener, null);
    }

    /** The transfer code is issued by the toy server first, then shown. */
    private void showDataBackup(final Activity activity, final String title, final NPListener listener, final NPDataBackupListener backupListener) {
        // The transfer code must exist before the dialog opens, so the dialog is shown only after
        // CreateMGToken succeeds.
        send(request(NXToyRequestType.CreateMGToken), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode != 0) {
                    // A failed request answers with no BackupInfo and shows nothing.
                    answer(result, null);
                    return;
                }
                String mgToken = ((NXToyCreateMGTokenResult) result).result.mgToken;
                final BackupInfo backupInfo = new BackupInfo(mgToken);
                NPDataBackupDialog dialog = NPDataBackupDialog.newInstance(title, mgToken);
                dialog.setResultListener(new NPListener() {
                    @Override
                    public void onResult(NXToyResult closed) {
                        // The caller hears the dialog's closing result, paired with the code that
                        // was shown.
                        answer(closed, backupInfo);
                    }
                });
                dialog.show(activity.getFragmentManager(), NPDataBackupDialog.TAG);
            }

            // Exactly one listener hears: the backup listener when it was given, else the plain
            // one.
            private void answer(NXToyResult result, BackupInfo backupInfo) {
                if (backupListener != null) {
                    backupListener.onDataBackup(result, backupInfo);
                } else {
                    listener.onResult(result);
                }
            }
        });
    }

    public void showDataRestore(Activity activity, final NPDataRestoreListener listener) {
        showDataRestore(activity, null, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // The npsn is read from the session when the dialog reports, not when it opened.
                listener.onDataRestore(result, result.errorCode == 0 ? new RestoreInfo(session().getNpsn()) : null);
            }
        });
    }

    public void showDataRestore(Activity activity, String title, NPListener listener) {
        NPDataRestoreDialog dialog = NPDataRestoreDialog.newInstance(title);
        dialog.setResultListener(listener);
        dialog.show(activity.getFragmentManager(), NPDataRestoreDialog.TAG);
    }

    /** The toy server's answer for the promotion; one it has comes with its page on the page server. */
    public void getPromotion(Activity activity, final String promotionId, final NPPromotionListener listener) {
        send(request(NXToyRequestType.GetPromotion).set("promotionId", promotionId), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The page address is built locally from the page server URL. For example, the id
                // "spring" gives that URL followed by "/promotion/spring".
                listener.onNPPromotionListener(result, result.errorCode == 0 ? promotionPage(promotionId) : null);
            }
        });
    }

    public void showPromotion(Activity activity, String promotionId, NPPromotionListener listener) {
        showEventWeb(activity, promotionPage(promotionId));
        // The listener is told of success at once with the promotion id, not the page address,
        // without waiting for the page.
        listener.onNPPromotionListener(new NXToyResult(0, "", ""), promotionId);
    }

    private static String promotionPage(String promotionId) {
        return NXToyRequestType.getPageServerURL() + "/promotion/" + promotionId;
    }

    // ---- SNS providers ----

    private NPAuthPlugin plugin(Activity activity, int loginType) {
        // A built provider is reused, so each login type has one provider for the life of the SDK.
        NPAuthPlugin plugin = plugins.get(loginType);
        if (plugin != null) {
            return plugin;
        }
        try {
            switch (loginType) {
                case LOGIN_TYPE_NXCOM:
                // Both login types 1 and 8 use one provider class, but each type gets its own
                // cached instance.
                case LOGIN_TYPE_NXCOM_KR:
                    plugin = new NPNexonCom(context);
                    break;
                case LOGIN_TYPE_EMAIL:
                    plugin = new NPEmail(context);
                    break;
                case LOGIN_TYPE_DAUM:
                    plugin = new NPDaum(context);
                    break;
                case LOGIN_TYPE_FACEBOOK:
                    // Facebook and Play Games are built on the activity; the other providers take
                    // the application context.
                    plugin = new NPFacebook(activity);
                    break;
                case LOGIN_TYPE_GOOGLE:
                    plugin = new NPGoogleSignIn(context);
                    break;
                case LOGIN_TYPE_LEGOID:
                    plugin = new NPLegoId(context);
                    break;
                case LOGIN_TYPE_GCID:
                    plugin = googleGame(activity);
                    break;
                default:
                    // Unknown types are not cached, so each call tries again and gets null.
                    return null;
            }
        } catch (Exception e) {
            // A provider whose construction throws is logged as unavailable and not cached, so a
            // later call tries to build it again.
            NXLog.e("login type " + loginType + " is not available", e);
            return null;
        }
        plugins.put(loginType, plugin);
        return plugin;
    }

    /**
     * Lets sns wrap any provider call with the same not-supported check and the same result shape.
     */
    private interface SNSCall {
        void run(NPAuthPlugin plugin, NPAuthListener listener);
    }

    /** Runs the call on the type's provider and reports its answer with the provider's state. */
    private void sns(Activity activity, final int loginType, final NPSNSListener listener, SNSCall call) {
        final NPAuthPlugin plugin = plugin(activity, loginType);
        if (plugin == null) {
            // With no provider, the listener is still called once, with CODE_NOT_SUPPORT, a
            // disconnected status and no data.
            listener.onSNSResult(result(NPAuthPlugin.CODE_NOT_SUPPORT, "login type " + loginType + " is not supported", null),
                    new ConnectionStatus(loginType, false, null));
            return;
        }
        call.run(plugin, new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle data) {
                // The connected flag is read from the provider after its call answers, so a
                // connect or disconnect reports its new state.
                listener.onSNSResult(result(code, message, null), new ConnectionStatus(loginType, plugin.isConnected(), toMap(data)));
            }
        });
    }

    /**
     * Copies every Bundle entry into a HashMap. A null bundle stays null, and an empty one becomes
     * an empty map.
     */
    private static Map<String, Object> toMap(Bundle data) {
        if (data == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        for (String key : data.keySet()) {
            map.put(key, data.get(key));
        }
        return map;
    }

    public void snsConnect(final Activity activity, int loginType, NPSNSListener listener) {
        sns(activity, loginType, listener, new SNSCall() {
            @Override
            public void run(NPAuthPlugin plugin, NPAuthListener authListener) {
                plugin.login(activity, authListener);
            }
        });
    }

    public void snsDisconnect(Activity activity, int loginType, NPSNSListener listener) {
        sns(activity, loginType, listener, new SNSCall() {
            @Override
            public void run(NPAuthPlugin plugin, NPAuthListener authListener) {
                // Disconnecting is the provider's logout; the account's toy session is not
                // touched.
                plugin.logout(context, authListener);
            }
        });
    }

    public void getSnsUserInfo(int loginType, Activity activity, NPSNSListener listener) {
        sns(activity, loginType, listener, new SNSCall() {
            @Override
            public void run(NPAuthPlugin plugin, NPAuthListener authListener) {
                plugin.getUserInfo(context, authListener);
            }
        });
    }

    /** The state of the current account's provider. */
    public void getSnsConnectionStatus(Activity activity, NPSNSListener listener) {
        // This member and getSnsTokenList act on the current account's provider. After a logout
        // the type is -1, so they answer CODE_NOT_SUPPORT.
        sns(activity, getLoginType(), listener, new SNSCall() {
            @Override
            public void run(NPAuthPlugin plugin, NPAuthListener authListener) {
                plugin.isConnect(context, authListener);
            }
        });
    }

    /** The access token of the current account's provider. */
    public void getSnsTokenList(Activity activity, NPSNSListener listener) {
        sns(activity, getLoginType(), listener, new SNSCall() {
            @Override
            public void run(NPAuthPlugin plugin, NPAuthListener authListener) {
                plugin.getAccessToken(context, authListener);
            }
        });
    }

    public void getFriends(final NPListener listener) {
        // Building the provider needs a stored activity. Without one, or for a type with no
        // provider such as guest, the answer is CODE_NOT_SUPPORT.
        NPAuthPlugin plugin = activity == null ? null : plugin(activity, getLoginType());
        if (plugin == null) {
            listener.onResult(result(NPAuthPlugin.CODE_NOT_SUPPORT, "the account's provider has no friends list", null));
            return;
        }
        plugin.getFriendsAll(context, new NPAuthFriendsListener() {
            @Override
            public void onResult(int code, String info, boolean hasNext, List<NPAuthUser> friends) {
                listener.onResult(friends(code, info, hasNext, friends));
            }
        });
    }

    /**
     * Packs a provider's friends answer into a toy friends result, with info filling both the text
     * and the detail.
     */
    private static NXToyFriendsResult friends(int code, String info, boolean hasNext, List<NPAuthUser> friends) {
        NXToyFriendsResult result = new NXToyFriendsResult();
        result.errorCode = code;
        result.errorText = info;
        result.errorDetail = info;
        result.result.friends = friends;
        result.result.hasNext = hasNext;
        return result;
    }

    /** The friends who play the game too, when only those are asked for. */
    private static List<NPAuthUser> playing(List<NPAuthUser> friends, boolean onlyPlaying) {
        // A null list, or no filter, returns the list itself. Otherwise a new list holds only the
        // installed friends; for example, 5 friends with 2 installed gives 2.
        if (friends == null || !onlyPlaying) {
            return friends;
        }
        List<NPAuthUser> playing = new ArrayList<NPAuthUser>();
        for (NPAuthUser friend : friends) {
            if (friend.installed) {
                playing.add(friend);
            }
        }
        return playing;
    }

    /**
     * One page of friends: page 1 is the first, later pages follow the last one given.
     * isServiceUser 1 keeps the friends who play the game; the nickname is not used.
     */
    public void getFriends(int page, final int isServiceUser, String nickname, final NPListener listener) {
        NPAuthPlugin plugin = activity == null ? null : plugin(activity, getLoginType());
        if (plugin == null) {
            listener.onResult(result(NPAuthPlugin.CODE_NOT_SUPPORT, "the account's provider has no friends list", null));
            return;
        }
        // Any page above 1 asks for the page after the last one given, so pages 2 and 5 make the
        // same request.
        plugin.getFriends(context, page > 1, new NPAuthFriendsListener() {
            @Override
            public void onResult(int code, String info, boolean hasNext, List<NPAuthUser> friends) {
                listener.onResult(friends(code, info, hasNext, playing(friends, isServiceUser == 1)));
            }
        });
    }

    // ---- Play Games ----

    private NPGoogleGame googleGame(Activity activity) {
        // Created on first Play Games use with that call's activity and kept afterwards; later
        // activities are passed to each method, not to the constructor.
        if (googleGame == null) {
            googleGame = new NPGoogleGame(activity);
        }
        return googleGame;
    }

    private static String toJson(Bundle data) {
        // Null data becomes the empty string, and a bundle becomes a JSON object of its entries.
        return data == null ? "" : NXJsonUtil.toJsonString(toMap(data));
    }

    /**
     * These adapters turn a provider's code, message and data answer into the SDK's listener
     * shapes, each with request code 0.
     */
    private static NPAuthListener achievement(final NPAchievementListener listener) {
        return new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle data) {
                listener.onAchievement(result(code, message, null), toJson(data));
            }
        };
    }

    private static NPAuthListener leaderBoard(final NPLeaderBoardListener listener) {
        return new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle data) {
                listener.onLeaderBoard(result(code, message, null), toJson(data));
            }
        };
    }

    private static NPAuthListener async(final NPAsyncListener listener) {
        return new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle data) {
                listener.onAsync(result(code, message, null));
            }
        };
    }

    private static NPAuthListener plain(final NPListener listener) {
        return new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle data) {
                listener.onResult(result(code, message, null));
            }
        };
    }

    public void showAchievement(Activity activity, NPAchievementListener listener) {
        googleGame(activity).showAchievement(activity, achievement(listener));
    }

    public void loadAchievementData(Activity activity, boolean forceReload, NPAchievementListener listener) {
        googleGame(activity).loadAchievementData(activity, forceReload, achievement(listener));
    }

    public void unlockAchievement(Activity activity, String achievementId) {
        // The non-Immediate calls take no listener and return at once; the Immediate forms report
        // the provider's answer through an NPAsyncListener.
        googleGame(activity).unlockAchievement(activity, achievementId);
    }

    public void unlockAchievementImmediate(Activity activity, String achievementId, NPAsyncListener listener) {
        googleGame(activity).unlockAchievementImmediate(activity, achievementId, async(listener));
    }

    public void incrementAchievement(Activity activity, String achievementId, int numSteps) {
        googleGame(activity).incrementAchievement(activity, achievementId, numSteps);
    }

    public void incrementAchievementImmediate(Activity activity, String achievementId, int numSteps, NPAsyncListener listener) {
        googleGame(activity).incrementAchievementImmediate(activity, achievementId, numSteps, async(listener));
    }

    public void setStepsAchievement(Activity activity, String achievementId, int steps) {
        googleGame(activity).setStepsAchievement(activity, achievementId, steps);
    }

    public void setStepsAchievementImmediate(Activity activity, String achievementId, int steps, NPAsyncListener listener) {
        googleGame(activity).setStepsAchievementImmediate(activity, achievementId, steps, async(listener));
    }

    public void showAllLeaderBoard(Activity activity, NPLeaderBoardListener listener) {
        googleGame(activity).showAllLeaderBoard(activity, leaderBoard(listener));
    }

    public void showLeaderBoard(Activity activity, String leaderBoardId, NPLeaderBoardListener listener) {
        googleGame(activity).showLeaderBoard(activity, leaderBoardId, leaderBoard(listener));
    }

    public void submitScore(Activity activity, String leaderBoardId, long score) {
        googleGame(activity).submitScore(activity, leaderBoardId, score);
    }

    public void submitScoreImmediate(Activity activity, String leaderBoardId, long score, NPAsyncListener listener) {
        googleGame(activity).submitScoreImmediate(activity, leaderBoardId, score, async(listener));
    }

    public void screenCapture(Activity activity, NPAsyncListener listener) {
        googleGame(activity).screenCapture(activity, async(listener));
    }

    public void getPlayerStats(boolean forceReload, final NPPlayerStatsListener listener) {
        googleGame(activity).getPlayerStats(forceReload, new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle data) {
                // Stats arrive as JSON under KEY_PLAYER_STATS. The parsed PlayerStats and the raw
                // JSON are both handed on, and both are null when the stats are absent.
                String json = data == null ? null : data.getString(NPAuthPlugin.KEY_PLAYER_STATS);
                listener.onNPPlayerStats(result(code, message, null), json == null ? null : NXJsonUtil.fromObject(json, PlayerStats.class), json);
            }
        });
    }

    public void connectGamePlatform(Activity activity, NPListener listener) {
        googleGame(activity).login(activity, plain(listener));
    }

    public void disconnectGamePlatform(Activity activity, NPListener listener) {
        googleGame(activity).disconnect(plain(listener));
    }

    public void logoutGamePlatform(NPListener listener) {
        // Logout uses the application context; the stored activity matters only if Play Games has
        // not been built yet.
        googleGame(activity).logout(context, plain(listener));
    }

    public boolean isEnableGamePlatform() {
        // Never builds the provider, so this is false until some Play Games call has created it
        // and it reports connected.
        return googleGame != null && googleGame.isConnected();
    }

    // ---- Facebook ----

    private AppEventsLogger facebookLogger() {
        // A new logger on each call, made from the application context.
        return AppEventsLogger.newLogger(context);
    }

    public void fbActivateApp() {
        facebookLogger().logEvent("fb_mobile_activate_app");
    }

    public void fbDeactivateApp() {
        facebookLogger().logEvent("fb_mobile_deactivate_app");
    }

    public void fbLogPurchase(double purchaseAmount, String currencyCode, String productId) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_content_id", productId);
        // BigDecimal.valueOf uses the double's shortest decimal text, so 0.99 stays 0.99.
        // currencyCode must be an ISO 4217 code, or Currency.getInstance throws.
        facebookLogger().logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance(currencyCode), parameters);
    }

    public void fbLogEvent(String eventName) {
        facebookLogger().logEvent(eventName);
    }

    public void fbLogEvent(String eventName, double valueToSum) {
        facebookLogger().logEvent(eventName, valueToSum);
    }

    /** parameters: a JSON object of the event's parameters. */
    public void fbLogEvent(String eventName, String parameters) {
        facebookLogger().logEvent(eventName, toBundle(parameters));
    }

    public void fbLogEvent(String eventName, double valueToSum, String parameters) {
        facebookLogger().logEvent(eventName, valueToSum, toBundle(parameters));
    }

    private static Bundle toBundle(String json) {
        Bundle bundle = new Bundle();
        try {
            // Parsing happens before the loop, so text that is not a JSON object, null included,
            // leaves an empty bundle.
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString stores every value as text. For example, {"level":3} gives "3".
                bundle.putString(key, object.optString(key));
            }
        } catch (Exception e) {
            NXLog.error("event parameters are no JSON object: " + json);
        }
        return bundle;
    }

    public void fbSetIsDebugEnabled(boolean enabled) {
        FacebookSdk.setIsDebugEnabled(enabled);
    }

    /** The deferred link's target is handed back as the result's errorDetail. */
    public void fbFetchDeferredAppLink(Activity activity, final NPFacebookAppLinkListener listener) {
        AppLinkData.fetchDeferredAppLinkData(context, FacebookSdk.getApplicationId(), new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                // A missing link or target becomes the empty string, always with code 0.
                String target = appLinkData == null || appLinkData.getTargetUri() == null ? "" : appLinkData.getTargetUri().toString();
                listener.onResult(new NXToyResult(0, "", target));
            }
        });
    }

    /** Answered from Facebook's app-invite dialog: sent, cancelled (90201) or an error (90203). */
    public void fbAppInvite(Activity activity, String appLinkUrl, String previewImageUrl, final NPFacebookAppInviteListener listener) {
        ((NPFacebook) plugin(activity, LOGIN_TYPE_FACEBOOK)).appInvite(activity, appLinkUrl, previewImageUrl, new NPAuthListener() {
            @Override
            public void onResult(int code, String info, Bundle data) {
                listener.onFacebookAppInviteListener(result(code, info, null));
            }
        });
    }

    /** Answered from Facebook's share dialog: shared, cancelled (90201) or an error. */
    public void fbShare(Activity activity, String title, String message, String imageUrl, String url, final NPSingleListener listener) {
        ((NPFacebook) plugin(activity, LOGIN_TYPE_FACEBOOK)).share(activity, null, title, message, url, new NPAuthListener() {
            @Override
            public void onResult(int code, String info, Bundle data) {
                listener.onSingleListener(result(code, info, null));
            }
        });
    }

    /** type 1: only friends who play the game too. */
    public void fbGetFriends(final int type, final NPFacebookFriendListener listener) {
        // Uses the stored activity to build the Facebook provider if it has not been built yet.
        plugin(activity, LOGIN_TYPE_FACEBOOK).getFriendsAll(context, new NPAuthFriendsListener() {
            @Override
            public void onResult(int code, String info, boolean hasNext, List<NPAuthUser> friends) {
                // Friend info is given only for code 0. Type 1 keeps the installed friends, and
                // any other type keeps all of them.
                listener.onFacebookFriendListener(result(code, info, null), code == 0 ? new FacebookFriendInfo(playing(friends, type == 1)) : null);
            }
        });
    }

    public void fbAddPermission(Activity activity, String permission, int requestCode, NPListener listener) {
        ((NPFacebook) plugin(activity, LOGIN_TYPE_FACEBOOK)).addPermission(activity, permission, plain(listener));
    }

    // ---- store billing ----

    /** The store bills the signed-in account, with its token as the stamp server's ticket. */
    private void startStore() {
        // Called before every store request, so the store always uses the current npsn and token,
        // for example after a change of account.
        NexonStore.initialize(context, serviceID, String.valueOf(session().getNpsn()), session().getNptoken());
    }

    /** productIds: a JSON array of product ids, or the ids separated by commas. */
    public void billingRequestProducts(Activity activity, String productIds, final NPBillingProductListener listener) {
        String[] ids;
        try {
            // A JSON array is tried first. When fromObject throws, the text is split on commas
            // without trimming, so "a, b" gives "a" and " b".
            ids = NXJsonUtil.fromObject(productIds, String[].class);
        } catch (RuntimeException e) {
            ids = productIds.split(",");
        }
        startStore();
        NexonStore.requestProducts(Arrays.asList(ids), new BillingVendorManager.IABProductDetailsCallback() {
            @Override
            public void onResult(List<SkuDetails> details, Constants.ErrorCode errorCode) {
                List<NXToyBillingProduct> products = new ArrayList<NXToyBillingProduct>();
                for (SkuDetails detail : details) {
                    NXToyBillingProduct product = new NXToyBillingProduct();
                    product.productId = detail.getSku();
                    product.title = detail.getTitle();
                    product.description = detail.getDescription();
                    product.price = detail.getPrice();
                    product.priceAmountMicros = detail.getPriceAmountMicros();
                    product.priceCurrencyCode = detail.getPriceCurrencyCode();
                    products.add(product);
                }
                // A null error code means success. Otherwise its value and message become the
                // result, and the product list is still sent.
                NXToyResult result = errorCode == null ? new NXToyResult(0, "", "")
                        : new NXToyResult(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
                // Products are handed on both as objects and as their JSON text.
                listener.onProductListener(result, products, NXJsonUtil.toJsonString(products));
            }
        });
    }

    /** The result's transaction carries the id that billingFinish takes once the game delivered it. */
    public void billingPayment(Activity activity, String productId, final NPListener listener) {
        startStore();
        NexonStore.requestPayment(activity, productId, null, new Billing.PaymentCallback() {
            @Override
            public void onCompleted(Transaction transaction) {
                NXToyBillingResult result = new NXToyBillingResult();
                // Only PaymentCompleted counts as success. Any other state becomes an error, with
                // -1 and the state's name when the store gave no error object.
                if (transaction.getState() != Transaction.State.PaymentCompleted) {
                    Error error = transaction.getError();
                    result.errorCode = error != null ? error.getCode() : -1;
                    result.errorText = error != null ? error.getMessage() : String.valueOf(transaction.getState());
                    result.errorDetail = error != null ? error.getDescription() : result.errorText;
                }
                // The transaction is attached whatever the outcome, so a failed payment still
                // shows its state.
                result.result.billingTransactions = Collections.singletonList(toToyTransaction(transaction));
                listener.onResult(result);
            }
        });
    }

    private static NXToyBillingTransaction toToyTransaction(Transaction transaction) {
        NXToyBillingTransaction toyTransaction = new NXToyBillingTransaction();
        // The stamp id becomes transactionId, the same id that billingFinish takes and
        // billingRestoreRequest hands out.
        toyTransaction.transactionId = transaction.getStampId();
        toyTransaction.productId = transaction.getProductId();
        toyTransaction.stampToken = transaction.getStampToken();
        // States are matched by enum name; a store state with no toy state of the same name leaves
        // state null.
        for (NXToyBillingTransaction.State state : NXToyBillingTransaction.State.values()) {
            if (state.name().equals(transaction.getState().name())) {
                toyTransaction.state = state;
            }
        }
        return toyTransaction;
    }

    /** Marks a paid transaction delivered; a transaction the store does not hold answers an error. */
    public void billingFinish(Activity activity, String transactionId, NPListener listener) {
        // A non-null answer from finishTransaction counts as success. null answers
        // InvalidTransactionFlow, with the id as the detail.
        if (NexonStore.finishTransaction(transactionId) != null) {
            listener.onResult(new NXToyResult(0, "", ""));
        } else {
            Constants.ErrorCode errorCode = Constants.ErrorCode.InvalidTransactionFlow;
            listener.onResult(new NXToyResult(errorCode.getValue(), errorCode.getMessage(), transactionId));
        }
    }

    /** Hands the game the id of each paid transaction it has not had delivered. */
    public void billingRestoreRequest(Activity activity, final NPBillingRestoreListener listener) {
        startStore();
        NexonStore.restore(new Billing.RestoreCallback() {
            @Override
            public void onRestored(List<Transaction> transactions) {
                // Each undelivered transaction is announced by its stamp id. No completion call
                // follows, and an empty list calls nothing.
                for (Transaction transaction : transactions) {
                    listener.onPreBillingRestore(transaction.getStampId());
                }
            }
        });
    }

    // ---- analytics (MAP) ----

    private static JSONObject fields(Object... keysAndValues) {
        // Pairs keys and values from alternating arguments, so ("a", 1, "b", 2) gives
        // {"a":1,"b":2}. JSONObject.put with a null value removes the key, so a null label is left
        // out. A failing put, such as a NaN number, stops the loop and keeps the pairs added
        // before it.
        JSONObject fields = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                fields.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (Exception e) {
            NXLog.error(e.toString());
        }
        return fields;
    }

    public void sendEvent(String category, String action, String label, String value) {
        // value stays text, unlike the numbers of the e-commerce events.
        NPMapWrapper.reportCustomEvent("event", fields("category", category, "action", action, "label", label, "value", value));
    }

    public void sendScreen(String screenName) {
        NPMapWrapper.reportCustomEvent("screen", fields("screen_name", screenName));
    }

    public void sendEcommerceTransaction(String orderId, String affiliation, double revenue, double tax, double shipping, String currencyCode) {
        NPMapWrapper.reportCustomEvent("transaction", fields("order_id", orderId, "affiliation", affiliation, "revenue", revenue,
                "tax", tax, "shipping", shipping, "currency_code", currencyCode));
    }

    public void sendEcommerceItem(String orderId, String sku, String name, String category, double price, long quantity, String currencyCode) {
        NPMapWrapper.reportCustomEvent("item", fields("order_id", orderId, "sku", sku, "name", name, "category", category,
                "price", price, "quantity", quantity, "currency_code", currencyCode));
    }

    public void startSession() {
        // Session events carry no fields.
        NPMapWrapper.reportCustomEvent("session_start", null);
    }

    public void endSession() {
        NPMapWrapper.reportCustomEvent("session_end", null);
    }

    public void setMapFieldDefaultValues(JSONObject values) {
        NPMapWrapper.setFieldDefaultValues(values);
    }

    public JSONObject getMapFieldDefaultValues() {
        return NPMapWrapper.getFieldDefaultValues();
    }

    public void reportMapCustomEvent(String eventName, JSONObject values) {
        NPMapWrapper.reportCustomEvent(eventName, values);
    }

    public void setMapOptions(String logLevel, boolean consoleLoggingEnabled) {
        // NPMapWrapper takes the flag first, so the arguments are passed in swapped order.
        NPMapWrapper.setOptions(consoleLoggingEnabled, logLevel);
    }

    public void reportMapRevenueEvent(String iapSku, String displayedPrice, String priceLocale, String receiptId, String storeId,
                                      String paymentType, JSONObject values) {
        NPMapWrapper.reportRevenueEvent(iapSku, displayedPrice, priceLocale, receiptId, storeId, paymentType, values);
    }

    public String getMapNexonDeviceId() {
        return NPMapWrapper.getNexonDeviceId();
    }

    public String getMapJsonClientMetadata() {
        return NPMapWrapper.getJsonClientMetadata();
    }

    // ---- advertising id, permissions, activity results ----

    public void getAdvertisingId(final NPAdvertisingIdListener listener) {
        NXAdsUtil.getAdvertisingIdAfterCaching(context, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // The advertising id is handed on only when the answer is 0; otherwise it is null.
                listener.onNPAdvertisingIdListener(result, result.errorCode == 0 ? ((NXToyAdIdResult) result).result.adId : null);
            }
        });
    }

    /** The answer comes as an NXToyRuntimePermissionResult with the grant of each permission. */
    public void requestPermissions(Activity activity, String[] permissions, int requestCode, String message, final NPPermissionListener listener) {
        // Both overloads go through the same permission manager. This one packs the answer into a
        // result object, and the other passes the three values straight on.
        NXRuntimePermissionManager.getInstance().requestPermissions(activity, permissions, requestCode, message,
                new NXRuntimePermissionListener() {
                    @Override
                    public void onResult(int code, String[] asked, int[] grantResults) {
                        NXToyRuntimePermissionResult result = new NXToyRuntimePermissionResult();
                        result.requestCode = code;
                        result.permissions = asked;
                        result.grantResults = grantResults;
                        listener.onResultRequestPermission(result);
                    }
                });
    }

    public void requestPermissions(Activity activity, String[] permissions, int requestCode, String message, final NPRuntimePermissionListener listener) {
        NXRuntimePermissionManager.getInstance().requestPermissions(activity, permissions, requestCode, message,
                new NXRuntimePermissionListener() {
                    @Override
                    public void onResult(int code, String[] asked, int[] grantResults) {
                        listener.onResult(code, asked, grantResults);
                    }
                });
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the activity's permission answer to the manager that holds the listeners given
        // to requestPermissions.
        NXRuntimePermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The screens and login providers wait for their results under their request codes in
     * NPActivityResultManager, so the listener is not needed here.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, NPListener listener) {
        NPActivityResultManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
