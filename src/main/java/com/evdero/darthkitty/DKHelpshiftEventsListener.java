/*
 * Reacts to two Helpshift events and ignores every other event, as well as authentication
 * failures.
 */
package com.evdero.darthkitty;

import com.helpshift.HelpshiftAuthenticationFailureReason;
import com.helpshift.HelpshiftEvent;
import com.helpshift.HelpshiftEventsListener;

import java.util.Map;

/**
 * Hands Helpshift's unread-message count and session end to the native game. The count is also
 * kept in DKHelpshift.g_notificationCount.
 */
public final class DKHelpshiftEventsListener implements HelpshiftEventsListener {
    @Override
    public void onEventOccurred(String eventName, Map<String, Object> data) {
        if (HelpshiftEvent.RECEIVED_UNREAD_MESSAGE_COUNT.equals(eventName)) {
            // The count arrives untyped in the event map. A null map, a missing key or a
            // non-numeric value leaves both the stored count and native code untouched.
            Object count = data == null ? null : data.get(HelpshiftEvent.DATA_MESSAGE_COUNT);
            if (count instanceof Number) {
                // Any Number is accepted, since intValue truncates; for example, a Double of 3.0
                // is stored as 3. The field is written before the native call receives the same
                // value.
                DKHelpshift.g_notificationCount = ((Number) count).intValue();
                DKHelpshift.DKHelpShiftOnReceiveNotificationCount(DKHelpshift.g_notificationCount);
            }
        } else if (HelpshiftEvent.SDK_SESSION_ENDED.equals(eventName)) {
            DKHelpshift.DKHelpShiftOnHelpshiftSessionEnded();
        }
    }

    @Override
    public void onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason reason) {
    }
}
