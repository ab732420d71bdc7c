package com.evdero.darthkitty;

import com.helpshift.Helpshift;

import java.util.TimerTask;

// Periodically asks Helpshift for the unread message count
public final class DKHelpshift$PollingTimerTask extends TimerTask
{
	@Override
	public void run() {
		// Runs on the Timer thread. It passes true, unlike the false passed by
		// getNotificationCountAsync.
		Helpshift.requestUnreadMessageCount(true);
	}
}
