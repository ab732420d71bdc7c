/*
 * Checks how the DK loggers fan out. DKMultiLogger passes each message to every logger added to
 * it. Errors and warnings reach Crashlytics and the game's ReportError native, while debug and
 * info reach neither. DKCrashlyticsLogger.report also records the exception and adds its text only
 * to the game's copy.
 */
package com.evdero.darthkitty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.evdero.choices.GameNatives;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = GameNatives.App.class)
public class DKLoggingTest {
    @Test
    public void errorsAndWarningsReachCrashlyticsAndTheGame() {
        GameNatives.reset();
        FirebaseCrashlytics.LOGS.clear();
        DKMultiLogger logger = new DKMultiLogger()
                .addLogger(DKAndroidLogger.createLoggerFromClass(DKLoggingTest.class))
                .addLogger(new DKReportingLogger("Site"));
        // Debug and info must appear only in logcat, never in the Crashlytics or game lists
        // checked below.
        logger.logDebug("quiet");
        logger.logInfo("quiet");
        logger.logError("boom");
        logger.logWarn("careful");

        assertEquals(List.of("Error: boom", "Warn: careful"), FirebaseCrashlytics.LOGS);
        // The game receives the site name, the message's String hashCode, and the text. A warning
        // keeps its "Warn: " prefix in that text, but an error's text is plain.
        assertEquals(List.of("ReportError Site " + "boom".hashCode() + " boom",
                "ReportError Site " + "careful".hashCode() + " Warn: careful"), GameNatives.calls);
        // The Android logger uses the class's simple name as its tag, and its debug line still
        // reaches logcat.
        assertTrue(ShadowLog.getLogsForTag("DKLoggingTest").stream()
                .anyMatch(l -> l.type == Log.DEBUG && l.msg.equals("quiet")));

        // A report keeps the plain message in Crashlytics and hands the game the exception text.
        GameNatives.reset();
        FirebaseCrashlytics.LOGS.clear();
        IOException e = new IOException("disk");
        // report sends 0 where the logger sent the hash, and the game's text gains the exception's
        // toString after a colon while Crashlytics keeps the plain message.
        DKCrashlyticsLogger.report("load", "load failed", e);
        new DKCrashlyticsLogger().logInfo("ready");
        assertEquals(List.of("Error: load failed", "Info: ready"), FirebaseCrashlytics.LOGS);
        assertTrue(FirebaseCrashlytics.RECORDED_EXCEPTIONS.contains(e));
        assertEquals(List.of("ReportError load 0 load failed: java.io.IOException: disk"), GameNatives.calls);
    }
}
