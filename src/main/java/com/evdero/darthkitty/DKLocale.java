package com.evdero.darthkitty;

import java.util.Locale;

// Helper for grabbing locale info.

public class DKLocale
{
	/**
	 * Returns the three-letter ISO 639-2 code, such as "eng".
	 */
	public static String getDeviceLanguage()
	{
		return Locale.getDefault().getISO3Language();
	}
}
