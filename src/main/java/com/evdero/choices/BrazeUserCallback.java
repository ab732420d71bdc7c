/*
 * Holds a key, a value and a mode captured when a Braze user request is made, and applies them
 * once the current user arrives. Mode 0 sets a custom attribute, and any other mode appends the
 * value to a custom attribute array. A failure only logs a warning.
 */
package com.evdero.choices;

import android.util.Log;

import com.braze.BrazeUser;
import com.braze.events.IValueCallback;
import com.google.android.gms.tasks.OnFailureListener;

public final class BrazeUserCallback implements OnFailureListener, IValueCallback<BrazeUser>
{
	public final String key;
	public final String value;
	// 0 sets a custom attribute; any other value adds to a custom attribute array
	public final int mode;

	public BrazeUserCallback(String key, String value, int mode)
	{
		this.mode = mode;
		this.key = key;
		this.value = value;
	}

	@Override
	public void onFailure(Exception e)
	{
		// The key becomes the log tag and the value becomes the message, with the exception
		// attached.
		Log.w(key, value, e);
	}

	@Override
	public void onSuccess(BrazeUser brazeUser)
	{
		// For example, BrazeHelper passes mode 3 for array adds; since 3 is not 0, it falls to the
		// default branch.
		switch (mode) {
			case 0:
				BrazeHelper.m_logger.logDebug("Braze setCustomUserAttribute: " + key + " " + value);
				brazeUser.setCustomUserAttribute(key, value);
				break;
			default:
				BrazeHelper.m_logger.logDebug("Braze addToCustomAttributeArray: " + key + " " + value);
				brazeUser.addToCustomAttributeArray(key, value);
				break;
		}
	}
}
