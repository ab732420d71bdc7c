package kr.co.callalin.npaccount;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.npaccount.setting.NPOptionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native game's side of the account SDK's bridge in tests: records what the bridge hands the
 * game (onNPAResult, onNPARecvPush), waits for an answer, and forgets the SDK between tests.
 */
public final class BridgeGame {
    static final List<String[]> results = new CopyOnWriteArrayList<>();
    static final List<String> pushes = new CopyOnWriteArrayList<>();

    @Implements(NPAForCocos2dx.class)
    public static class Natives {
        @Implementation
        protected void onNPAResult(String key, String result) {
            results.add(new String[] {key, result});
        }

        @Implementation
        protected void onNPARecvPush(String data) {
            pushes.add(data);
        }
    }

    /** The payload the game got under key, once it came. */
    static String answer(String key) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String[] result : results) {
                if (result[0].equals(key)) {
                    results.remove(result);
                    return result[1];
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer for " + key);
    }

    static JsonObject json(String key) throws InterruptedException {
        return JsonParser.parseString(answer(key)).getAsJsonObject();
    }

    /** The SDK's singletons outlive a test in Robolectric; each test starts the SDK afresh. */
    static void forget() throws Exception {
        results.clear();
        pushes.clear();
        for (Class<?> c : new Class<?>[] {NPAForCocos2dx.class, NPAccount.class, NXToySessionManager.class,
                NXToyLocaleManager.class, NXRuntimePermissionManager.class}) {
            set(c, "instance", null);
        }
        NPCommonPrefCtl.disposeOfInstance();
        NPOptionManager.disposeOfInstance();
        NPActivityResultManager.disposeOfInstance();
    }

    static void set(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Object get(Class<?> c, Object target, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
