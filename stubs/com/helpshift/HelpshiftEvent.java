// Stand-in for the Helpshift SDK's event names (support SDK that can't be had here).
package com.helpshift;

public final class HelpshiftEvent {
    public static final String SDK_SESSION_ENDED = "helpshiftSessionEnded";
    public static final String RECEIVED_UNREAD_MESSAGE_COUNT = "receivedUnreadMessageCount";
    public static final String DATA_MESSAGE_COUNT = "count";
    public static final String DATA_MESSAGE_COUNT_FROM_CACHE = "fromCache";

    private HelpshiftEvent() {
    }
}
