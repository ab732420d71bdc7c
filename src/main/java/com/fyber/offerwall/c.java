package com.fyber.offerwall;

import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.security.keystore.KeyGenParameterSpec;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.OrientationHelper$1;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView$LayoutManager;
import androidx.recyclerview.widget.SnapHelper$1;
import androidx.transition.Transition$1;
import androidx.work.impl.WorkDatabase_Impl;
import androidx.work.impl.model.WorkProgressDao;
import androidx.work.impl.model.WorkSpecDao_Impl$2;
import androidx.work.impl.model.WorkTagDao_Impl$1;

import com.facebook.ProfileCache;
import com.fyber.Fyber;
import com.fyber.Fyber$Settings;
import com.fyber.ads.AdFormat;
import com.fyber.ads.ofw.OfferWallActivity$b;
import com.fyber.user.User;
import com.fyber.utils.FyberBaseUrlProvider;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;
import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.zzadg;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.BaseTransientBottomBar$6;
import com.google.android.material.snackbar.SnackbarManager$SnackbarRecord;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.internal.zzbv;
import com.helpshift.Helpshift$20;
import com.helpshift.Helpshift$3;
import com.helpshift.core.HSContext$1;
import com.helpshift.log.HSLogger;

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
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.inject.Provider;

import kotlin.text.MatcherMatchResult;

import okio.ByteString$Companion;

public final class c implements WorkProgressDao, Factory, Continuation {

    public static c instance;
    public static c snackbarManager;

    // Selects which of the merged roles this instance plays.
    public final int $r8$classId;

    public Object f;

    public Object d_3;

    public Object e;

    public Object g;

    public c(int i, String str, Object obj, Object obj2, Object obj3) {
        this.$r8$classId = i;
        this.f = str;
        this.d_3 = obj;
        this.e = obj2;
        this.g = obj3;
    }

    /**
     * Signed offset from the parent's center to the child's center, along one axis. Example: start
     * 100 and width 60 give a center of 130. Total space 400 with padding 20 gives 220, so the
     * result is -90.
     */
    public static int distanceToCenter(View view, OrientationHelper$1 helper) {
        return ((helper.getDecoratedMeasurement(view) / 2) + helper.getDecoratedStart(view)) - (helper.getTotalSpace() / 2 + helper.getStartAfterPadding());
    }

    /**
     * Returns null when there are no children. Ties keep the earlier child because the comparison
     * is strict.
     */
    public static View findCenterView(RecyclerView$LayoutManager layoutManager, OrientationHelper$1 helper) {
        int childCount = layoutManager.getChildCount();
        int i = 0;
        if (childCount == 0) {
            return null;
        }
        int totalSpace = (helper.getTotalSpace() / 2) + helper.getStartAfterPadding();
        int i2 = Integer.MAX_VALUE;
        View view = null;
        while (i < childCount) {
            View childAt = layoutManager.getChildAt(i);
            int decoratedMeasurement = (helper.getDecoratedMeasurement(childAt) / 2) + helper.getDecoratedStart(childAt);
            int abs = Math.abs(decoratedMeasurement - totalSpace);
            if (abs < i2) {
                view = childAt;
                i2 = abs;
            }
            i++;
        }
        return view;
    }

    /**
     * A single shared instance with id 1, created on first call under the class lock.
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
     * Created lazily with a Handler on the main looper, so timeouts are delivered on the UI
     * thread.
     */
    public static c getInstance$1() {
        if (snackbarManager == null) {
            snackbarManager = new c(10);
        }
        return snackbarManager;
    }

    public void a() {
        try {
            int i = 0;
            switch (this.$r8$classId) {
                case 0:
                    FyberBaseUrlProvider provider = FyberBaseUrlProvider.c;
                    provider.getClass();
                    String ofw2 = provider.b.get("ofw");
                    d credentials = Fyber.getConfigs().d_3;
                    h0 urlBuilder = new h0(ofw2, credentials);
                    z sessionData = new z(0);
                    sessionData.b = new HashMap(3);
                    sessionData.c = urlBuilder;
                    this.g = sessionData;
                    if (Fyber.getConfigs().d_3 != d.d) {
                        y registry = Fyber.getConfigs().f;
                        z sessionData2 = (z) this.g;
                        registry.getClass();
                        int[] iArr = (int[]) this.d_3;
                        if (iArr != null) {
                            int length = iArr.length;
                            while (i < length) {
                                int i2 = iArr[i];
                                // Every id in the array must be registered. An unknown id gets
                                // null from the SparseArray and fails on this line. The ids are
                                // applied in array order.
                                switch (((f) ((SparseArray) registry.a).get(i2)).$r8$classId) {
                                    case 0:
                                        String str = (String) this.f;
                                        if (StringUtils.nullOrEmpty(str)) {
                                            // A missing id is generated once and written back to
                                            // f, so later calls on this instance reuse the same
                                            // value.
                                            str = UUID.randomUUID().toString();
                                            this.f = str;
                                        }
                                        h0 urlBuilder2 = (h0) sessionData2.c;
                                        urlBuilder2.getClass();
                                        urlBuilder2.c = str;
                                        HashMap hashMap = (HashMap) this.e;
                                        Map map = null;
                                        if (hashMap != null) {
                                            if (hashMap == null) {
                                                this.e = new HashMap();
                                            }
                                            map = (Map) ((HashMap) this.e).get("CUSTOM_PARAMS_KEY");
                                        }
                                        if (map != null && !map.isEmpty()) {
                                            if (urlBuilder2.e == null) {
                                                urlBuilder2.e = new HashMap();
                                            }
                                            urlBuilder2.e.putAll(map);
                                        }
                                        break;
                                    case 1:
                                        ((h0) sessionData2.c).i = true;
                                        break;
                                    case 2:
                                        User user = User.g;
                                        Object obj2 = null;
                                        if (user.b) {
                                            FyberLogger.d("User", "User data has changed, recreating...");
                                            m hostInfo = Fyber.getConfigs().b;
                                            if (hostInfo != null) {
                                                LocationManager locationManager = hostInfo.o;
                                                if (user.d == null && locationManager != null) {
                                                    Calendar instance = Calendar.getInstance();
                                                    Calendar calendar = user.f;
                                                    // Location is refreshed only when no refresh time is
                                                    // stored or that time has passed.
                                                    if (calendar == null || instance.after(calendar)) {
                                                        Iterator<String> it = ((LinkedList<String>) hostInfo.p).iterator();
                                                        while (true) {
                                                            int i3 = 1;
                                                            if (!it.hasNext()) {
                                                                break;
                                                            }
                                                            try {
                                                                // Each provider is asked in turn, and the newest fix
                                                                // across all providers is kept. A provider refused
                                                                // by SecurityException is logged and skipped.
                                                                Location lastKnownLocation = locationManager.getLastKnownLocation(it.next());
                                                                if (lastKnownLocation != null) {
                                                                    if (user.e == null) {
                                                                        user.e = lastKnownLocation;
                                                                    }
                                                                    Location location = user.e;
                                                                    if (location != null) {
                                                                        if (location.getTime() >= lastKnownLocation.getTime()) {
                                                                            i3 = 0;
                                                                        }
                                                                        if (i3 != 0) {
                                                                            user.e = lastKnownLocation;
                                                                        }
                                                                    }
                                                                }
                                                            } catch (SecurityException unused) {
                                                                FyberLogger.d("User", "Location permission not accepted");
                                                            }
                                                        }
                                                        if (user.e != null) {
                                                            Calendar instance2 = Calendar.getInstance();
                                                            // Field 5 is DAY_OF_MONTH. Only fixes from the last
                                                            // 24 hours are published.
                                                            instance2.add(5, -1);
                                                            if (user.e.getTime() > instance2.getTimeInMillis()) {
                                                                Location location2 = user.e;
                                                                if (location2 != null) {
                                                                    // Format 0 is Location.FORMAT_DEGREES, giving
                                                                    // decimal degrees such as "52.52".
                                                                    user.put(Location.convert(location2.getLatitude(), 0), "lat");
                                                                    user.put(Location.convert(location2.getLongitude(), 0), "longt");
                                                                } else {
                                                                    user.remove("lat");
                                                                    user.remove("longt");
                                                                }
                                                                // The stored Calendar is the same object moved
                                                                // forward by field 12 (MINUTE). The next lookup
                                                                // therefore waits at least 10 minutes.
                                                                user.f = instance;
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
                                                // Dates become four-digit year/month/day with
                                                // slashes in English locale. String arrays are
                                                // joined with commas, and other values use toString.
                                                if (value instanceof Date) {
                                                    obj2 = String.format(Locale.ENGLISH, "%tY/%tm/%td", value, value, value);
                                                } else if (value instanceof String[]) {
                                                    obj2 = TextUtils.join(",", (String[]) value);
                                                } else {
                                                    obj2 = value.toString();
                                                }
                                                builder.appendQueryParameter(str2, (String) obj2);
                                                obj2 = null;
                                            }
                                            // The query string is cached in user.a and rebuilt
                                            // only while the changed flag is set, which is then
                                            // cleared.
                                            user.a = builder.build().getEncodedQuery();
                                            FyberLogger.d("User", "User data - " + user.a);
                                            user.b = false;
                                        }
                                        String userData = user.a;
                                        sessionData2.getClass();
                                        if (StringUtils.notNullNorEmpty("X-User-Data")) {
                                            ((HashMap) sessionData2.b).put("X-User-Data", userData);
                                        }
                                        Location location3 = User.g.d;
                                        break;
                                    case 3:
                                        ((h0) sessionData2.c).f = true;
                                        break;
                                    case 4:
                                        String str3 = (String) a_5("TRANSACTION_ID");
                                        String str4 = (String) a_5("CURRENCY_ID");
                                        h0 urlBuilder3 = (h0) sessionData2.c;
                                        urlBuilder3.getClass();
                                        if (StringUtils.notNullNorEmpty("ltid")) {
                                            if (urlBuilder3.e == null) {
                                                urlBuilder3.e = new HashMap();
                                            }
                                            urlBuilder3.e.put("ltid", str3);
                                        }
                                        if (StringUtils.notNullNorEmpty(str4)) {
                                            h0 urlBuilder4 = (h0) sessionData2.c;
                                            urlBuilder4.getClass();
                                            if (StringUtils.notNullNorEmpty("currency_id")) {
                                                if (urlBuilder4.e == null) {
                                                    urlBuilder4.e = new HashMap();
                                                }
                                                urlBuilder4.e.put("currency_id", str4);
                                            }
                                        }
                                        break;
                                    case 5:
                                        if (StringUtils.notNullNorEmpty("AD_FORMAT")) {
                                            if (((HashMap) this.e) == null) {
                                                this.e = new HashMap();
                                            }
                                            ((HashMap) this.e).put("AD_FORMAT", AdFormat.OFFER_WALL);
                                        }
                                        break;
                                    default:
                                        ((h0) sessionData2.c).g = true;
                                        break;
                                }
                                i++;
                            }
                        }
                    }
                    z sessionData4 = (z) this.g;
                    // The URL is built only after all id steps have run, so every flag and
                    // parameter set above is included.
                    sessionData4.a = ((h0) sessionData4.c).a();
                    return;
                case 5:
                    y.a("%s : start", "OneDTPropertyWatchdog");
                    Context context = (Context) this.e;
                    if (context != null) {
                        com.welsavel.ignite.authenticator.receiver.a receiver = (com.welsavel.ignite.authenticator.receiver.a) this.d_3;
                        if (receiver != null && !receiver.b) {
                            IntentFilter intentFilter = new IntentFilter("com.dt.ignite.service.action.PROPERTY_CHANGED");
                            // Flag 4 is Context.RECEIVER_NOT_EXPORTED, so only this app can
                            // deliver the action. That overload exists from API 33, hence the
                            // version split.
                            if (Build.VERSION.SDK_INT >= 33) {
                                context.registerReceiver(receiver, intentFilter, 4);
                            } else {
                                context.registerReceiver(receiver, intentFilter);
                            }
                            ((com.welsavel.ignite.authenticator.receiver.a) this.d_3).b = true;
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    // Init is for the id that holds the key spec in g, built in the int
                    // constructor. The key is generated only when the alias is missing, so data
                    // encrypted earlier stays readable across restarts.
                    y.a("%s : init", "EncryptionManager");
                    KeyStore instance3 = KeyStore.getInstance("AndroidKeyStore");
                    instance3.load(null);
                    if (!instance3.containsAlias("dtx_ignite_service_storage")) {
                        KeyGenerator instance4 = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                        instance4.init((KeyGenParameterSpec) this.g);
                        instance4.generateKey();
                    }
                    Key key = instance3.getKey("dtx_ignite_service_storage", null);
                    // If the entry is not a SecretKey, the key and both helper fields stay null.
                    // Encrypt and decrypt then return null.
                    if (key instanceof SecretKey) {
                        this.d_3 = (SecretKey) key;
                        this.e = new b$a();
                        this.f = new Transition$1();
                        return;
                    }
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * An axis that cannot scroll always gets 0.
     */
    public int[] calculateDistanceToFinalSnap(RecyclerView$LayoutManager layoutManager, View view) {
        int i;
        int i2;
        int[] iArr = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            i2 = distanceToCenter(view, getHorizontalHelper(layoutManager));
        } else {
            i2 = 0;
        }
        iArr[0] = i2;
        if (layoutManager.canScrollVertically()) {
            i = distanceToCenter(view, getVerticalHelper(layoutManager));
        } else {
            i = 0;
        }
        iArr[1] = i;
        return iArr;
    }

    /**
     * Returns false when the callback has been collected. Otherwise it drops the record's pending
     * timeout before posting message 1, so a timeout cannot fire after dismissal. i travels as
     * arg1.
     */
    public boolean cancelSnackbarLocked(SnackbarManager$SnackbarRecord record, int i) {
        BaseTransientBottomBar$6 callback = (BaseTransientBottomBar$6) record.callback.get();
        if (callback == null) {
            return false;
        }
        ((Handler) this.e).removeCallbacksAndMessages(record);
        BaseTransientBottomBar baseTransientBottomBar = callback.this$0;
        Handler handler = BaseTransientBottomBar.handler;
        handler.sendMessage(handler.obtainMessage(1, i, 0, baseTransientBottomBar));
        return true;
    }

    /**
     * Each call builds a new instance from fresh provider values, with id 8.
     */
    @Override
    public Object get() {
        return new c((Executor) ((Provider) this.d_3).get(), (EventStore) ((Provider) this.e).get(), (z) ((z) this.f).get(), (SynchronizationGuard) ((Provider) this.g).get(), 8);
    }

    /**
     * Cached in g and rebuilt only when the layout manager changes. Orientation 0 is horizontal.
     */
    public OrientationHelper$1 getHorizontalHelper(RecyclerView$LayoutManager layoutManager) {
        OrientationHelper$1 helper = (OrientationHelper$1) this.g;
        if (helper == null || helper.mLayoutManager != layoutManager) {
            this.g = new OrientationHelper$1(layoutManager, 0);
        }
        return (OrientationHelper$1) this.g;
    }

    /**
     * Cached in f, separately from the horizontal helper. Orientation 1 is vertical.
     */
    public OrientationHelper$1 getVerticalHelper(RecyclerView$LayoutManager layoutManager) {
        OrientationHelper$1 helper = (OrientationHelper$1) this.f;
        if (helper == null || helper.mLayoutManager != layoutManager) {
            this.f = new OrientationHelper$1(layoutManager, 1);
        }
        return (OrientationHelper$1) this.f;
    }

    /**
     * The permission result is cached on first call, so a later grant is not seen by this
     * instance. Result 0 is PERMISSION_GRANTED.
     */
    public boolean hasAccessNetworkStatePermission(Context context) {
        if (((Boolean) this.e) == null) {
            this.e = Boolean.valueOf(context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == 0);
        }
        // Level 3 is Log.DEBUG. The warning repeats on every call while the permission is missing.
        if (!((Boolean) this.e).booleanValue() && Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d("FirebaseMessaging", "Missing Permission: android.permission.ACCESS_NETWORK_STATE this should normally be included by the manifest merger, but may needed to be manually added to your manifest");
        }
        return ((Boolean) this.e).booleanValue();
    }

    /**
     * Same caching as the network-state check, stored in d_3.
     */
    public boolean hasWakeLockPermission(Context context) {
        if (((Boolean) this.d_3) == null) {
            this.d_3 = Boolean.valueOf(context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == 0);
        }
        if (!((Boolean) this.d_3).booleanValue() && Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d("FirebaseMessaging", "Missing Permission: android.permission.WAKE_LOCK this should normally be included by the manifest merger, but may needed to be manually added to your manifest");
        }
        return ((Boolean) this.d_3).booleanValue();
    }

    /**
     * Matches by callback identity on the current record. A null callback never matches.
     */
    public boolean isCurrentSnackbarLocked(BaseTransientBottomBar$6 callback) {
        SnackbarManager$SnackbarRecord record = (SnackbarManager$SnackbarRecord) this.f;
        return record != null && callback != null && record.callback.get() == callback;
    }

    /**
     * Pausing removes the pending timeout. Calling it again while paused changes nothing.
     */
    public void pauseTimeout(BaseTransientBottomBar$6 callback) {
        synchronized (this.d_3) {
            if (isCurrentSnackbarLocked(callback)) {
                SnackbarManager$SnackbarRecord record = (SnackbarManager$SnackbarRecord) this.f;
                if (!record.paused) {
                    record.paused = true;
                    ((Handler) this.e).removeCallbacksAndMessages(record);
                }
            }
        }
    }

    /**
     * Restarting uses the full duration, not the time left when paused.
     */
    public void restoreTimeoutIfPaused(BaseTransientBottomBar$6 callback) {
        synchronized (this.d_3) {
            if (isCurrentSnackbarLocked(callback)) {
                SnackbarManager$SnackbarRecord record = (SnackbarManager$SnackbarRecord) this.f;
                if (record.paused) {
                    record.paused = false;
                    scheduleTimeoutLocked(record);
                }
            }
        }
    }

    /**
     * Posts through the serial executor in e, so UI work keeps submission order with runSerial.
     */
    public void runOnUIThread(Runnable runnable) {
        ((y) this.e).submit(new Helpshift$20(this, false, runnable, 18));
    }

    public void runSerial(Runnable runnable) {
        ((y) this.e).submit(runnable);
    }

    /**
     * Runs the task on the serial executor and blocks until it signals completion. The lock on g
     * lets only one caller wait at a time.
     */
    public void runSync(Helpshift$3 runnable) {
        Helpshift$3 notifyingRunnable = new Helpshift$3(runnable);
        synchronized (this.g) {
            runSerial(notifyingRunnable);
            synchronized (notifyingRunnable.val$application) {
                try {
                    // A loop guards against spurious wakeups. On interrupt, the flag is restored
                    // and the method returns, possibly before the task has finished.
                    while (!((AtomicBoolean) notifyingRunnable.val$sanitizedConfig).get()) {
                        notifyingRunnable.val$application.wait();
                    }
                } catch (InterruptedException e) {
                    HSLogger.d(e, "NotifyingRunnable", "Exception in NotifyingRunnable");
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Duration -2 schedules nothing, so the bar stays until dismissed. -1 maps to 1500 ms, and 0
     * or any other non-positive value maps to 2750 ms. Positive values are used as milliseconds.
     */
    public void scheduleTimeoutLocked(SnackbarManager$SnackbarRecord record) {
        Handler handler = (Handler) this.e;
        int i = record.duration;
        if (i != -2) {
            if (i <= 0) {
                if (i == -1) {
                    i = 1500;
                } else {
                    i = 2750;
                }
            }
            // Any pending timeout for this record is removed first, so only one timeout per record
            // is ever queued.
            handler.removeCallbacksAndMessages(record);
            handler.sendMessageDelayed(Message.obtain(handler, 0, record), i);
        }
    }

    /**
     * "ln" is always written. "dln" is added only when the stored language is non-empty.
     */
    public void setLanguageInMap(HashMap hashMap) {
        hashMap.put("ln", ((MatcherMatchResult) this.f).getLanguage());
        String str = ((ProfileCache) ((MatcherMatchResult) this.d_3).matcher).getString("language");
        if (u.isNotEmpty(str)) {
            hashMap.put("dln", str);
        }
    }

    /**
     * Moves the queued record g into current f. If its callback was collected, current is cleared
     * and no bar is shown.
     */
    public void showNextSnackbarLocked() {
        SnackbarManager$SnackbarRecord record = (SnackbarManager$SnackbarRecord) this.g;
        if (record != null) {
            this.f = record;
            this.g = null;
            final BaseTransientBottomBar$6 callback = (BaseTransientBottomBar$6) record.callback.get();
            if (callback != null) {
                final BaseTransientBottomBar baseTransientBottomBar = callback.this$0;
                Handler handler = BaseTransientBottomBar.handler;
                handler.sendMessage(handler.obtainMessage(0, baseTransientBottomBar));
                return;
            }
            this.f = null;
        }
    }

    /**
     * The vertical axis is preferred when both scroll. Nothing scrolls when the center view is
     * already aligned.
     */
    public void snapToTargetExistingView() {
        View view;
        RecyclerView recyclerView = (RecyclerView) this.d_3;
        if (recyclerView != null && recyclerView.mLayout != null) {
            RecyclerView$LayoutManager layoutManager = recyclerView.mLayout;
            if (layoutManager.canScrollVertically()) {
                view = findCenterView(layoutManager, getVerticalHelper(layoutManager));
            } else if (layoutManager.canScrollHorizontally()) {
                view = findCenterView(layoutManager, getHorizontalHelper(layoutManager));
            } else {
                view = null;
            }
            if (view != null) {
                int[] distances = calculateDistanceToFinalSnap(layoutManager, view);
                if (distances[0] != 0 || distances[1] != 0) {
                    ((RecyclerView) this.d_3).smoothScrollBy(distances[0], distances[1], false);
                }
            }
        }
    }

    /**
     * Continuation for the tasks API. Id 11 passes success through. On failure, only exceptions
     * that zzadg.zzd accepts fall back, and the rest are returned as failed tasks.
     */
    @Override
    public Object then(Task task) {
        switch (this.$r8$classId) {
            case 11:
                RecaptchaAction recaptchaAction = (RecaptchaAction) this.d_3;
                FirebaseAuth firebaseAuth = (FirebaseAuth) this.e;
                String str = (String) this.f;
                HSContext$1 continuation = (HSContext$1) this.g;
                if (task.isSuccessful()) {
                    return Tasks.forResult(task.getResult());
                }
                Exception exc = Preconditions.checkNotNull(task.getException());
                if (!zzadg.zzd(exc)) {
                    Log.e("RecaptchaCallWrapper", "Initial task failed for action " + recaptchaAction + "with exception - " + exc.getMessage());
                    return Tasks.forException(exc);
                }
                if (Log.isLoggable("RecaptchaCallWrapper", 4)) {
                    Log.i("RecaptchaCallWrapper", "Falling back to recaptcha enterprise flow for action ".concat(String.valueOf(recaptchaAction)));
                }
                // The helper is created lazily and stored under the FirebaseAuth lock, so one
                // instance is shared.
                if (firebaseAuth.zzb() == null) {
                    zzbv recaptchaHelper = new zzbv(firebaseAuth.zza, firebaseAuth);
                    synchronized (firebaseAuth) {
                        firebaseAuth.zzl = recaptchaHelper;
                    }
                }
                zzbv helper = firebaseAuth.zzb();
                // The chained continuation uses the default branch below, which may retry once.
                return helper.zza(str, Boolean.FALSE, recaptchaAction).continueWithTask(continuation).continueWithTask(new c(12, str, helper, recaptchaAction, continuation));
            // Retries once with refresh set to TRUE, and only when zzadg.zzc accepts the failure.
            // Any other result, success or failure, is returned as is.
            default:
                String str2 = (String) this.f;
                if (!task.isSuccessful()) {
                    Exception exc2 = Preconditions.checkNotNull(task.getException());
                    if (zzadg.zzc(exc2)) {
                        if (Log.isLoggable("RecaptchaCallWrapper", 4)) {
                            Log.i("RecaptchaCallWrapper", "Invalid token - Refreshing Recaptcha Enterprise config and fetching new token for tenant " + str2);
                        }
                        return ((zzbv) this.d_3).zza(str2, Boolean.TRUE, (RecaptchaAction) this.e).continueWithTask((HSContext$1) this.g);
                    }
                }
                return task;
        }
    }

    public c(int i, boolean z) {
        this.$r8$classId = i;
    }

    /**
     * g is a fresh lock object, used only by runSync.
     */
    public c(y executor, y serialExecutor, ByteString$Companion companion) {
        this.$r8$classId = 15;
        this.g = new Object();
        this.d_3 = executor;
        this.e = serialExecutor;
        this.f = companion;
    }

    public c(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.$r8$classId = i;
        this.d_3 = obj;
        this.e = obj2;
        this.f = obj3;
        this.g = obj4;
    }

    /**
     * e and g start as empty maps. The two results are kept in d_3 and f.
     */
    public c(MatcherMatchResult matcherMatchResult, MatcherMatchResult matcherMatchResult2) {
        this.$r8$classId = 14;
        this.e = new HashMap();
        this.g = new HashMap();
        this.d_3 = matcherMatchResult;
        this.f = matcherMatchResult2;
    }

    /**
     * All three statement objects share the database passed in.
     */
    public c(WorkDatabase_Impl workDatabase) {
        this.$r8$classId = 4;
        this.d_3 = workDatabase;
        this.e = new WorkTagDao_Impl$1(workDatabase, 5);
        this.f = new WorkSpecDao_Impl$2(workDatabase, 2);
        this.g = new WorkSpecDao_Impl$2(workDatabase, 3);
    }

    /**
     * The id picks which fields are set up. Ids without a case start with empty fields and an
     * ArrayDeque in g.
     */
    public c(int i) {
        this.$r8$classId = i;
        switch (i) {
            case 2:
                this.e = new SnapHelper$1(this);
                return;
            case 3:
                this.d_3 = new ArrayMap(0);
                this.e = new SparseArray();
                this.f = new LongSparseArray();
                this.g = new ArrayMap(0);
                return;
            case 6:
                this.d_3 = null;
                y.a("%s : create specs", "KeyGeneratorSpecCreator");
                // Purposes 3 means encrypt plus decrypt. Randomized encryption is off because the
                // encrypt path supplies its own IV, and the keystore rejects caller-chosen IVs
                // otherwise. The alias must match the one init looks up.
                this.g = new KeyGenParameterSpec.Builder("dtx_ignite_service_storage", 3).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setRandomizedEncryptionRequired(false).build();
                return;
            case 10:
                this.d_3 = new Object();
                this.e = new Handler(Looper.getMainLooper(), new OfferWallActivity$b(this, 1));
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
     * Encrypts with AES/GCM and a fresh 12-byte IV on each call. Returns a Pair of (Base64 IV,
     * Base64 ciphertext) and both halves are needed to decrypt. The 128-bit tag adds 16 bytes, so
     * a 5-byte UTF-8 input becomes 21 bytes of ciphertext before Base64. Returns null until init
     * has stored a key.
     */
    public Pair a(String str) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        if (((b$a) this.e) == null) {
            return null;
        }
        SecretKey secretKey = (SecretKey) this.d_3;
        byte[] generateSeed = new SecureRandom().generateSeed(12);
        Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
        instance.init(1, secretKey, new GCMParameterSpec(128, generateSeed));
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(byteArrayOutputStream, instance);
        cipherOutputStream.write(str.getBytes("UTF-8"));
        // Closing the cipher stream runs doFinal, which appends the GCM tag. Without it the output
        // is short and will not decrypt.
        cipherOutputStream.close();
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        // Flag 0 is Base64.DEFAULT, which wraps lines. The decode path also uses 0, so the two
        // stay compatible.
        String encodeToString = Base64.encodeToString(byteArray, 0);
        return new Pair(Base64.encodeToString(generateSeed, 0), encodeToString);
    }

    /**
     * Decrypts Base64 text with the key from init. The IV here is raw bytes, while the encrypt
     * method returns its IV Base64-encoded, so callers must decode that IV first. A wrong IV,
     * wrong key or altered ciphertext fails the GCM tag check instead of returning wrong text.
     * Returns null until init has stored a key.
     */
    public String a(String str, byte[] bArr) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        if (((Transition$1) this.f) == null) {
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
     * Checks the map in e first. A missing key or a null value falls back to defaults, which exist
     * only for CLOSE_ON_REDIRECT (false) and NOTIFY_USER_ON_REWARD (true). All other keys return
     * null.
     */
    public Object a_5(String str) {
        HashMap hashMap = (HashMap) this.e;
        if (hashMap == null || hashMap.get(str) == null) {
            com.fyber.a configs = Fyber.getConfigs();
            configs.getClass();
            Fyber$Settings fyberSettings = configs.a;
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
        throw (T) thrown;
    }
}
