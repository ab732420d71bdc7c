/*
 * Plays one of several roles chosen by the int classId, reusing four untyped Object slots (f, d_3,
 * e, g) differently in each role. With classId 0, a() builds an offer-wall request: it seeds a
 * UrlBuilder with the "ofw" base URL and the credentials, runs each step id from d_3 through the
 * configured step registry to set flags, parameters and user data, and stores a RequestData
 * holding the final URL in g. With any other id, a() loads or creates an AES key in the Android
 * keystore, keeps it in d_3 and sets the e and f flags that let a(String) encrypt and a(String,
 * byte[]) decrypt. Encryption and decryption return null until a() has stored a key, and key
 * creation reads the KeyGenParameterSpec that the classId 6 constructor puts in g. The permission
 * checks cache their answers in e and d_3, and getParam reads e as a parameter map with fixed
 * fallbacks.
 */
package com.fyber.offerwall;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.security.keystore.KeyGenParameterSpec;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.user.User;
import com.fyber.utils.FyberBaseUrlProvider;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class c {

    /**
     * Shared instance, created lazily by getInstance with role 1 and then reused.
     */
    public static c instance;

    // Selects which of the merged roles this instance plays.
    public final int classId;

    /**
     * Role 0: the request id, filled with a random UUID on first use. Keystore role: a Boolean
     * that must be non-null before decryption runs.
     */
    public Object f;

    /**
     * Role 0: the int[] of step ids. Keystore role: the SecretKey. hasWakeLockPermission caches
     * its answer here.
     */
    public Object d_3;

    /**
     * Role 0: the HashMap of request parameters read by getParam. Keystore role: a Boolean that
     * must be non-null before encryption runs. hasAccessNetworkStatePermission caches its answer
     * here.
     */
    public Object e;

    /**
     * Role 0: the RequestData result. Role 6: the key spec. Other ids from c(int): an empty
     * ArrayDeque.
     */
    public Object g;

    /**
     * Slot order here is str to f, then d_3, e and g. The five-argument constructor further down
     * fills them in a different order.
     */
    public c(int i, String str, Object obj, Object obj2, Object obj3) {
        this.classId = i;
        this.f = str;
        this.d_3 = obj;
        this.e = obj2;
        this.g = obj3;
    }

    /**
     * The static synchronized method and the inner block lock the same c.class monitor, so at most
     * one instance is ever created.
     */
    public static synchronized c getInstance() {
        c result;
        synchronized (c.class) {
            if (instance == null) {
                instance = new c(1);
            }
            result = instance;
        }
        return result;
    }

    /**
     * classId 0 builds the request. Every other id runs the keystore branch. Checked exceptions
     * from either branch are rethrown unwrapped through sneakyThrow.
     */
    public void a() {
        try {
            int i = 0;
            switch (this.classId) {
                case 0:
                    FyberBaseUrlProvider provider = FyberBaseUrlProvider.instance;
                    provider.getClass();
                    // A missing "ofw" entry gives null, which is passed to UrlBuilder unchanged.
                    String ofw2 = provider.baseUrls.get("ofw");
                    Credentials credentials = Fyber.getConfigs().credentials;
                    UrlBuilder urlBuilder = new UrlBuilder(ofw2, credentials);
                    RequestData sessionData = new RequestData();
                    sessionData.userData = new HashMap(3);
                    sessionData.urlBuilder = urlBuilder;
                    this.g = sessionData;
                    // When the credentials are the EMPTY sentinel, no step runs, but a URL is
                    // still built at the end from the bare builder.
                    if (Fyber.getConfigs().credentials != Credentials.EMPTY) {
                        SparseArray registry = Fyber.getConfigs().requestSteps;
                        RequestData sessionData2 = (RequestData) this.g;
                        registry.getClass();
                        int[] iArr = (int[]) this.d_3;
                        if (iArr != null) {
                            int length = iArr.length;
                            while (i < length) {
                                int i2 = iArr[i];
                                // The registry maps each step id to the case number used below. An
                                // id with no entry returns null, and unboxing that null for the
                                // switch throws a NullPointerException, so every id in d_3 must be
                                // registered.
                                switch ((Integer) registry.get(i2)) {
                                    case 0:
                                        // The generated id is written back to f, so later runs on
                                        // the same object reuse the same request id.
                                        String str = (String) this.f;
                                        if (StringUtils.nullOrEmpty(str)) {
                                            str = UUID.randomUUID().toString();
                                            this.f = str;
                                        }
                                        UrlBuilder urlBuilder2 = (UrlBuilder) sessionData2.urlBuilder;
                                        urlBuilder2.getClass();
                                        urlBuilder2.requestId = str;
                                        HashMap hashMap = (HashMap) this.e;
                                        Map map = null;
                                        if (hashMap != null) {
                                            if (hashMap == null) {
                                                this.e = new HashMap();
                                            }
                                            // Custom parameters are merged into extraParams, which
                                            // is created on first need. putAll overwrites any keys
                                            // that are already there.
                                            map = (Map) ((HashMap) this.e).get("CUSTOM_PARAMS_KEY");
                                        }
                                        if (map != null && !map.isEmpty()) {
                                            if (urlBuilder2.extraParams == null) {
                                                urlBuilder2.extraParams = new HashMap();
                                            }
                                            urlBuilder2.extraParams.putAll(map);
                                        }
                                        break;
                                    case 1:
                                        ((UrlBuilder) sessionData2.urlBuilder).signed = true;
                                        break;
                                    case 2:
                                        // Case 2 rebuilds the user query only while user.changed
                                        // is set. Otherwise it reuses the cached query.
                                        User user = User.instance;
                                        Object obj2 = null;
                                        if (user.changed) {
                                            FyberLogger.d("User", "User data has changed, recreating...");
                                            HostInfo hostInfo = Fyber.getConfigs().hostInfo;
                                            if (hostInfo != null) {
                                                LocationManager locationManager = hostInfo.locationManager;
                                                // A device location is looked up only when no
                                                // explicit user location is set, a LocationManager
                                                // exists, and the refresh time is unset or has
                                                // passed.
                                                if (user.location == null && locationManager != null) {
                                                    Calendar instance = Calendar.getInstance();
                                                    Calendar calendar = user.nextLocationRefresh;
                                                    if (calendar == null || instance.after(calendar)) {
                                                        // Every provider is asked for its last fix, and the
                                                        // newest one by getTime is kept. Example: with a
                                                        // stored time of 1000, a fix at 2000 leaves i3 at 1
                                                        // and replaces it, while a fix at 500 or 1000 sets
                                                        // i3 to 0 and keeps the old one.
                                                        Iterator<String> it = ((LinkedList<String>) hostInfo.locationProviders).iterator();
                                                        while (true) {
                                                            int i3 = 1;
                                                            if (!it.hasNext()) {
                                                                break;
                                                            }
                                                            try {
                                                                Location lastKnownLocation = locationManager.getLastKnownLocation(it.next());
                                                                if (lastKnownLocation != null) {
                                                                    if (user.lastLocation == null) {
                                                                        user.lastLocation = lastKnownLocation;
                                                                    }
                                                                    Location location = user.lastLocation;
                                                                    if (location != null) {
                                                                        if (location.getTime() >= lastKnownLocation.getTime()) {
                                                                            i3 = 0;
                                                                        }
                                                                        if (i3 != 0) {
                                                                            user.lastLocation = lastKnownLocation;
                                                                        }
                                                                    }
                                                                }
                                                            } catch (SecurityException unused) {
                                                                // A denied permission only skips that provider, and
                                                                // the loop goes on to the next one.
                                                                FyberLogger.d("User", "Location permission not accepted");
                                                            }
                                                        }
                                                        if (user.lastLocation != null) {
                                                            Calendar instance2 = Calendar.getInstance();
                                                            // Field 5 is Calendar.DAY_OF_MONTH, so the cutoff is
                                                            // 24 hours ago. Only a fix newer than that is
                                                            // published.
                                                            instance2.add(5, -1);
                                                            if (user.lastLocation.getTime() > instance2.getTimeInMillis()) {
                                                                Location location2 = user.lastLocation;
                                                                if (location2 != null) {
                                                                    // Format 0 is Location.FORMAT_DEGREES, so latitude
                                                                    // and longitude are stored as decimal-degree strings
                                                                    // under "lat" and "longt".
                                                                    user.put(Location.convert(location2.getLatitude(), 0), "lat");
                                                                    user.put(Location.convert(location2.getLongitude(), 0), "longt");
                                                                } else {
                                                                    user.remove("lat");
                                                                    user.remove("longt");
                                                                }
                                                                // The same Calendar object that held the current
                                                                // time becomes the next refresh time, moved 10
                                                                // minutes ahead (field 12 is MINUTE). It moves only
                                                                // when a recent fix was published, so otherwise the
                                                                // providers are asked again on the next rebuild.
                                                                user.nextLocationRefresh = instance;
                                                                instance.add(12, 10);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            Uri.Builder builder = new Uri.Builder();
                                            Iterator it2 = user.entrySet().iterator();
                                            while (it2.hasNext()) {
                                                Map.Entry entry = (Map.Entry) it2.next();
                                                String str2 = (String) entry.getKey();
                                                Object value = entry.getValue();
                                                // A Date becomes year/month/day with a two-digit
                                                // month and day, a String[] such as {"a","b"}
                                                // becomes "a,b", and anything else uses toString. A
                                                // null value would throw here.
                                                if (value instanceof Date) {
                                                    obj2 = String.format(Locale.ENGLISH, "%tY/%tm/%td", value, value, value);
                                                } else if (value instanceof String[]) {
                                                    obj2 = TextUtils.join(",", (String[]) value);
                                                } else {
                                                    obj2 = value.toString();
                                                }
                                                // appendQueryParameter percent-encodes both key and
                                                // value, and getEncodedQuery returns them joined
                                                // with &.
                                                builder.appendQueryParameter(str2, (String) obj2);
                                                obj2 = null;
                                            }
                                            // The query string is cached in user.query and rebuilt
                                            // only while the changed flag is set, which is then
                                            // cleared.
                                            user.query = builder.build().getEncodedQuery();
                                            FyberLogger.d("User", "User data - " + user.query);
                                            user.changed = false;
                                        }
                                        // The cached query is attached to the request's user data
                                        // under the X-User-Data header name, whether or not it was
                                        // just rebuilt.
                                        String userData = user.query;
                                        sessionData2.getClass();
                                        if (StringUtils.notNullNorEmpty("X-User-Data")) {
                                            ((HashMap) sessionData2.userData).put("X-User-Data", userData);
                                        }
                                        Location location3 = User.instance.location;
                                        break;
                                    case 3:
                                        ((UrlBuilder) sessionData2.urlBuilder).includeSdkFeatures = true;
                                        break;
                                    case 4:
                                        // Both values come through getParam. "ltid" is always put,
                                        // even when the transaction id is null, while
                                        // "currency_id" is added only when it is non-empty.
                                        String str3 = (String) getParam("TRANSACTION_ID");
                                        String str4 = (String) getParam("CURRENCY_ID");
                                        UrlBuilder urlBuilder3 = (UrlBuilder) sessionData2.urlBuilder;
                                        urlBuilder3.getClass();
                                        if (StringUtils.notNullNorEmpty("ltid")) {
                                            if (urlBuilder3.extraParams == null) {
                                                urlBuilder3.extraParams = new HashMap();
                                            }
                                            urlBuilder3.extraParams.put("ltid", str3);
                                        }
                                        if (StringUtils.notNullNorEmpty(str4)) {
                                            UrlBuilder urlBuilder4 = (UrlBuilder) sessionData2.urlBuilder;
                                            urlBuilder4.getClass();
                                            if (StringUtils.notNullNorEmpty("currency_id")) {
                                                if (urlBuilder4.extraParams == null) {
                                                    urlBuilder4.extraParams = new HashMap();
                                                }
                                                urlBuilder4.extraParams.put("currency_id", str4);
                                            }
                                        }
                                        break;
                                    case 5:
                                        // Records the ad format in the parameter map e, creating
                                        // the map if needed, so that later getParam("AD_FORMAT")
                                        // calls return OFFER_WALL.
                                        if (StringUtils.notNullNorEmpty("AD_FORMAT")) {
                                            if (((HashMap) this.e) == null) {
                                                this.e = new HashMap();
                                            }
                                            ((HashMap) this.e).put("AD_FORMAT", AdFormat.OFFER_WALL);
                                        }
                                        break;
                                    default:
                                        ((UrlBuilder) sessionData2.urlBuilder).includeLocation = true;
                                        break;
                                }
                                i++;
                            }
                        }
                    }
                    RequestData sessionData4 = (RequestData) this.g;
                    // The URL is built after all steps have run, so every flag and parameter they
                    // set is included.
                    sessionData4.url = ((UrlBuilder) sessionData4.urlBuilder).buildUrl();
                    return;
                default:
                    // The Android keystore needs load(null) before use. A key is generated only
                    // when the fixed alias is missing, using the spec held in g, so existing keys
                    // are kept across runs.
                    KeyStore instance3 = KeyStore.getInstance("AndroidKeyStore");
                    instance3.load(null);
                    if (!instance3.containsAlias("dtx_ignite_service_storage")) {
                        KeyGenerator instance4 = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                        instance4.init((KeyGenParameterSpec) this.g);
                        instance4.generateKey();
                    }
                    Key key = instance3.getKey("dtx_ignite_service_storage", null);
                    // If the entry is not a SecretKey, no field changes, and encryption and
                    // decryption keep returning null.
                    if (key instanceof SecretKey) {
                        this.d_3 = (SecretKey) key;
                        this.e = Boolean.TRUE;
                        this.f = Boolean.TRUE;
                        return;
                    }
                    return;
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw statement never completes. It only tells
            // the compiler the branch ends.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The first call stores the answer in e (0 is PERMISSION_GRANTED), and later calls return it
     * without looking at the Context. The warning is logged only when the tag's DEBUG level is
     * loggable.
     */
    public boolean hasAccessNetworkStatePermission(Context context) {
        if (((Boolean) this.e) == null) {
            this.e = Boolean.valueOf(context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == 0);
        }
        // The warning repeats on every call while the permission is missing.
        if (!((Boolean) this.e).booleanValue() && Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            Log.d("FirebaseMessaging", "Missing Permission: android.permission.ACCESS_NETWORK_STATE this should normally be included by the manifest merger, but may needed to be manually added to your manifest");
        }
        return ((Boolean) this.e).booleanValue();
    }

    /**
     * Same caching scheme as the check above, but for WAKE_LOCK, with the answer held in d_3.
     */
    public boolean hasWakeLockPermission(Context context) {
        if (((Boolean) this.d_3) == null) {
            this.d_3 = Boolean.valueOf(context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == 0);
        }
        if (!((Boolean) this.d_3).booleanValue() && Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            Log.d("FirebaseMessaging", "Missing Permission: android.permission.WAKE_LOCK this should normally be included by the manifest merger, but may needed to be manually added to your manifest");
        }
        return ((Boolean) this.d_3).booleanValue();
    }

    /**
     * Sets only the role. The boolean is ignored and every slot stays null.
     */
    public c(int i, boolean z) {
        this.classId = i;
    }

    /**
     * Fills the slots as d_3, e, f, g, which differs from the order used by the String-first
     * constructor.
     */
    public c(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.classId = i;
        this.d_3 = obj;
        this.e = obj2;
        this.f = obj3;
        this.g = obj4;
    }

    /**
     * Role 3 gets empty maps and sparse arrays, and role 6 gets the key spec. Any other id leaves
     * f, d_3 and e null and puts an empty ArrayDeque in g.
     */
    public c(int i) {
        this.classId = i;
        switch (i) {
            case 3:
                this.d_3 = new ArrayMap(0);
                this.e = new SparseArray();
                this.f = new LongSparseArray();
                this.g = new ArrayMap(0);
                return;
            case 6:
                this.d_3 = null;
                // Purposes 3 is PURPOSE_ENCRYPT | PURPOSE_DECRYPT (1 | 2). Turning off randomized
                // encryption lets the caller pass its own IV to Cipher.init, which a(String) does.
                this.g = new KeyGenParameterSpec.Builder("dtx_ignite_service_storage", 3).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setRandomizedEncryptionRequired(false).build();
                return;
            default:
                this.f = null;
                this.d_3 = null;
                this.e = null;
                this.g = new ArrayDeque<>();
                return;
        }
    }

    /**
     * Encrypts with the stored key and returns null while e is unset. Each call makes a fresh
     * 12-byte IV and uses a 128-bit tag (mode 1 is ENCRYPT_MODE). The Pair holds the Base64 IV
     * first and the Base64 ciphertext with its tag second.
     */
    public Pair a(String str) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        if (this.e == null) {
            return null;
        }
        SecretKey secretKey = (SecretKey) this.d_3;
        byte[] generateSeed = new SecureRandom().generateSeed(12);
        Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
        instance.init(1, secretKey, new GCMParameterSpec(128, generateSeed));
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(byteArrayOutputStream, instance);
        cipherOutputStream.write(str.getBytes("UTF-8"));
        // Closing the cipher stream finishes the cipher and appends the GCM tag. Reading the
        // buffer before this would lose the tag. For example, 5 plaintext bytes give 21 output
        // bytes.
        cipherOutputStream.close();
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        String encodeToString = Base64.encodeToString(byteArray, 0);
        return new Pair(Base64.encodeToString(generateSeed, 0), encodeToString);
    }

    /**
     * Decrypts with the stored key and returns null while f is unset. bArr must be the raw IV
     * bytes, so the Pair's Base64 first element has to be decoded by the caller. Mode 2 is
     * DECRYPT_MODE.
     */
    public String a(String str, byte[] bArr) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        if (this.f == null) {
            return null;
        }
        SecretKey secretKey = (SecretKey) this.d_3;
        Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
        instance.init(2, secretKey, new GCMParameterSpec(128, bArr));
        byte[] decode = Base64.decode(str, 0);
        CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(decode), instance);
        ArrayList arrayList = new ArrayList();
        while (true) {
            int read = cipherInputStream.read();
            if (read == -1) {
                // The stream is read one byte at a time into a list until it ends, and the list is
                // then copied into an array.
                byte[] bArr2 = new byte[arrayList.size()];
                for (int i = 0; i < arrayList.size(); i++) {
                    bArr2[i] = ((Byte) arrayList.get(i)).byteValue();
                }
                return new String(bArr2, "UTF-8");
            }
            arrayList.add(Byte.valueOf((byte) read));
        }
    }

    /**
     * Returns the value from the map in e. When the map is absent or holds no value for the key,
     * CLOSE_ON_REDIRECT falls back to FALSE, NOTIFY_USER_ON_REWARD to TRUE, and any other key to
     * null. The getClass calls throw if the configs or their settings are null.
     */
    public Object getParam(String str) {
        HashMap hashMap = (HashMap) this.e;
        if (hashMap == null || hashMap.get(str) == null) {
            com.fyber.a configs = Fyber.getConfigs();
            configs.getClass();
            Fyber.Settings fyberSettings = configs.settings;
            if (str.equals("CLOSE_ON_REDIRECT")) {
                fyberSettings.getClass();
                return Boolean.FALSE;
            } else if (!str.equals("NOTIFY_USER_ON_REWARD")) {
                return null;
            } else {
                fyberSettings.getClass();
                return Boolean.TRUE;
            }
        } else {
            HashMap hashMap2 = (HashMap) this.e;
            if (hashMap2 == null) {
                return null;
            }
            return hashMap2.get(str);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original exception is thrown as
        // is without wrapping. The RuntimeException return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
