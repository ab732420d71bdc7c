/*
 * Checks the default uncaught-exception handler that ChoicesActivity installs. A crash whose stack
 * passes through com.ironsource code is recorded to Crashlytics and reported through the
 * IronSourceUnhandledException native, and it is not passed on. Any other crash goes to the
 * handler that was in place before.
 */
package com.evdero.choices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameNatives.IronSource.class)
public class ChoicesUncaughtHandlerTest {
    @Test
    public void ironSourceCrashesAreSwallowedOthersPassedOn() {
        ChoicesActivity activity = Robolectric.buildActivity(ChoicesActivity.class).setup().get();
        List<Throwable> passedOn = new ArrayList<>();
        // Replacing the saved previous handler after setup captures what the activity's handler
        // forwards, so a forwarded crash does not end the test run.
        activity.m_oldUncaughtExceptionHandler = (thread, e) -> passedOn.add(e);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        GameNatives.reset();

        RuntimeException adCrash = new RuntimeException("ad");
        // The ironsource frame is second, not on top, so the match must look beyond the first
        // stack element.
        adCrash.setStackTrace(new StackTraceElement[] {
                new StackTraceElement("java.util.ArrayList", "get", "ArrayList.java", 1),
                new StackTraceElement("com.ironsource.mediationsdk.Banner", "load", "Banner.java", 2)});
        RuntimeException gameCrash = new RuntimeException("game");
        handler.uncaughtException(Thread.currentThread(), adCrash);
        handler.uncaughtException(Thread.currentThread(), gameCrash);

        assertEquals(List.of(gameCrash), passedOn);
        // Only the ad crash reaches the native, and it does so exactly once.
        assertEquals(List.of("IronSourceUnhandledException "), GameNatives.calls);
        assertTrue(FirebaseCrashlytics.RECORDED_EXCEPTIONS.contains(adCrash));
        assertFalse(FirebaseCrashlytics.RECORDED_EXCEPTIONS.contains(gameCrash));
    }
}
