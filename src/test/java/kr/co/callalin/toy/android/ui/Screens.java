package kr.co.callalin.toy.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lego.android.sdk.legoid.Cookies;
import com.lego.android.sdk.legoid.Login;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import kr.co.callalin.android.sns.daum.NPDaum;
import kr.co.callalin.android.sns.legoid.NPLegoIdAccessToken;
import kr.co.callalin.android.sns.legoid.request.NPLegoIdReqeustManager;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.npaccount.NPAForCocos2dx;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.banner.NXBannerManager;
import kr.co.callalin.npaccount.plate.NXPlateManager;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.toy.server.ToyServer;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game's side of the account SDK in tests: the toy server stand-in, a host activity with the
 * bridge started on it, the natives onNPAResult and onNPARecvPush recorded (tests list
 * {@link Natives} in {@code @Config(shadows = ...)}), the SDK forgotten between tests, and ways to
 * wait for an answer or a screen and read it. Tests that set the bridge up themselves use
 * {@link #forgetSdk()} and the waits without {@link #start()}.
 */
public final class Screens implements AutoCloseable {
    /** How many times {@link #await} looks, 10 ms apart, unless told otherwise. */
    public static final int TRIES = 1000;

    /** Records what the bridge hands the game through its natives onNPAResult and onNPARecvPush. */
    @Implements(NPAForCocos2dx.class)
    public static class Natives {
        /** Each answer as {key, result}, in the order they came. */
        public static final List<String[]> results = new CopyOnWriteArrayList<>();
        public static final List<String> pushes = new CopyOnWriteArrayList<>();

        @Implementation
        protected void onNPAResult(String key, String result) {
            results.add(new String[] {key, result});
        }

        @Implementation
        protected void onNPARecvPush(String data) {
            pushes.add(data);
        }
    }

    public final ToyServer server;
    public final Activity activity;

    private Screens() throws Exception {
        forgetSdk();
        server = ToyServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NPAForCocos2dx.getInstance(activity);
    }

    /** Starts the toy server and the bridge on a new host activity, with the SDK started afresh. */
    public static Screens start() throws Exception {
        return new Screens();
    }

    @Override
    public void close() throws Exception {
        server.close();
        forgetSdk();
    }

    /**
     * The SDK's and the stand-ins' singletons outlive a test in Robolectric; each test starts the SDK
     * afresh. Also forgets what the game was handed.
     */
    public static void forgetSdk() throws Exception {
        Natives.results.clear();
        Natives.pushes.clear();
        for (Class<?> c : new Class<?>[] {NPAForCocos2dx.class, NPAccount.class, NXToySessionManager.class,
                NXToyLocaleManager.class, NXRuntimePermissionManager.class}) {
            set(c, "instance", null);
        }
        NPCommonPrefCtl.disposeOfInstance();
        NPOptionManager.disposeOfInstance();
        NPActivityResultManager.disposeOfInstance();
        NXPlateManager.disposeOfInstance();
        NXBannerManager.disposeOfInstance();
        NPLegoIdAccessToken.disposeOfInstance();
        NPLegoIdReqeustManager.disposeOfInstance();
        NPDaum.mDaumOAuthLoginHandler = null;
        Login.testUser = null;
        Cookies.deleteAll(null);
        LoginManager.testLoginResult = null;
        AccessToken.setCurrentAccessToken(null);
        GraphRequest.testFriends.clear();
        GoogleSignIn.signedInAccount = null;
        AdvertisingIdClient.testInfo = null;
    }

    /** Sets a static field, however private. */
    public static void set(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Reads a field of target (null for a static one), however private. */
    public static Object get(Class<?> c, Object target, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Runs the main looper (and lets request threads answer) until what is asked for is there. */
    public static <T> T await(Supplier<T> what) {
        return await(what, TRIES);
    }

    /** {@link #await(Supplier)}, looking at most tries times. */
    public static <T> T await(Supplier<T> what, int tries) {
        for (int i = 0; i < tries; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T got = what.get();
            if (got != null && !Boolean.FALSE.equals(got)) {
                return got;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("never came");
    }

    /** Lets pending requests answer and the main looper run, without waiting for anything. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The payload the game got under key, once it came; taken off the record. */
    public static String result(String key) {
        return result(key, TRIES);
    }

    /** {@link #result(String)}, looking at most tries times. */
    public static String result(String key, int tries) {
        return await(() -> {
            for (String[] result : Natives.results) {
                if (result[0].equals(key)) {
                    Natives.results.remove(result);
                    return result[1];
                }
            }
            return null;
        }, tries);
    }

    public static JsonObject json(String key) {
        return json(key, TRIES);
    }

    public static JsonObject json(String key, int tries) {
        return JsonParser.parseString(result(key, tries)).getAsJsonObject();
    }

    /**
     * The payloads the game got under key, left on the record, once there are count of them; fails
     * if there are not exactly count.
     */
    public static List<String> results(String key, int count) throws InterruptedException {
        List<String> got = new ArrayList<>();
        for (int i = 0; i < TRIES && got.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            got.clear();
            for (String[] result : Natives.results) {
                if (result[0].equals(key)) {
                    got.add(result[1]);
                }
            }
        }
        assertEquals(count, got.size());
        return got;
    }

    /** The keys the game has been answered under and not yet read. */
    public static String pending() {
        settle();
        StringBuilder keys = new StringBuilder();
        for (String[] result : Natives.results) {
            keys.append(result[0]).append(' ');
        }
        return keys.toString().trim();
    }

    /** The screen shown under tag, once it is up. */
    @SuppressWarnings("unchecked")
    public <T extends DialogFragment> T screen(String tag) {
        return (T) await(() -> {
            DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f : null;
        });
    }

    /** The screen of that class shown last, once it is up. */
    public <T extends DialogFragment> T screen(Class<T> type) {
        return await(() -> {
            List<android.app.Fragment> shown = activity.getFragmentManager().getFragments();
            for (int i = shown.size() - 1; i >= 0; i--) {
                android.app.Fragment f = shown.get(i);
                if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                    return type.cast(f);
                }
            }
            return null;
        });
    }

    /** The alert shown last, once it is up. */
    public static AlertDialog alert() {
        return await(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && latest.isShowing() ? latest : null;
        });
    }

    /** Whether a screen is showing under tag now. */
    public boolean showing(String tag) {
        settle();
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return f != null && f.getDialog() != null && f.getDialog().isShowing();
    }

    /** The plain dialog of that class shown last, once it is up. */
    public static <T extends Dialog> T dialog(Class<T> type) {
        return await(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                    return type.cast(shown.get(i));
                }
            }
            return null;
        });
    }

    /** A tap, once the view is shown, a second after the last one (the account menu's screens take only such taps). */
    public static void tap(View view) {
        await(view::isShown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        settle();
    }

    /** The view on screen that shows this text. */
    public static View withText(Dialog dialog, String text) {
        View found = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, found);
        return found;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static View view(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        assertNotNull(view);
        return view;
    }

    public static void click(Dialog dialog, int id) {
        view(dialog, id).performClick();
        settle();
    }

    /** The texts a person sees on the screen, one line each, in layout order. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
