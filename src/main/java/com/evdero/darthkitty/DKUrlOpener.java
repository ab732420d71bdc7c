/*
 * Splits URLs into scheme, action and decoded query parameters, and opens a URL through an
 * ACTION_VIEW intent on the activity given to setActivity. When the Amazon flag is set,
 * FLAG_ACTIVITY_NEW_TASK is added to that intent. Each method except parseUrlParameters catches
 * its exceptions, logs them and returns an empty result or does nothing.
 */
package com.evdero.darthkitty;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class DKUrlOpener
{

	public static Activity g_activity;
	public static boolean  g_isAmazon = false;

	static public String getUrlAction(String url)
	{
		try {
			int protocolEndIdx = url.indexOf("://");
			String urlWithoutScheme = url.substring(protocolEndIdx + 3);
			int actionEndIndex = urlWithoutScheme.indexOf("?");
			int actionEndIndex2 = urlWithoutScheme.indexOf("/");
			if(actionEndIndex >= 0 && actionEndIndex2 >= 0) {
				actionEndIndex = Math.min(actionEndIndex, actionEndIndex2);
			} else {
				// If '?' is missing, the '/' index is used, and it may itself be -1, meaning the
				// rest is taken whole.
				if(actionEndIndex < 0) {
					actionEndIndex = actionEndIndex2;
				}
			}
			String result = "";
			if (actionEndIndex < 0) {
				result = urlWithoutScheme;
			} else{
				result = urlWithoutScheme.substring(0, actionEndIndex);
			}
			return result;
		} catch (Exception e) {
			Log.d("DKUrlOpener", "Error resolving action for URL: " + url + " error: " + e.getMessage());
			return "";
		}
	}

	static public String getUrlScheme(String url)
	{
		try {
			int protocolEndIdx = url.indexOf("://");
			if (protocolEndIdx > 0) {
				return url.substring(0, protocolEndIdx);
			}
		} catch (Exception e) {
			Log.d("DKUrlOpener", "Error resolving action for URL: " + url + " error: " + e.getMessage());
		}
		return "";
	}

	static public void openUrl(String url)
	{
		Log.d("DKUrlOpener", "openUrl: " + url);
		try {
			// Without an activity the call silently does nothing; failures such as no app to
			// handle the URL are logged and swallowed.
			if(g_activity != null)
			{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				if(g_isAmazon) {
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				g_activity.startActivity(i);
			}
		} catch (Exception e) {
			Log.d("DKUrlOpener", "Error opening URL: " + url + " error: " + e.getMessage());
		}
	}

	static public Map<String, String> parseUrlParameters(String urlWithParameters)
	{
		HashMap<String, String> paramsMap = new HashMap<String, String>();

		if (urlWithParameters.length() == 0) {
			return paramsMap;
		}
		int separatorIdx = urlWithParameters.indexOf("?");
		if (separatorIdx == -1) {
			return paramsMap;
		}
		String justParameters = urlWithParameters.substring(separatorIdx + 1);
		if (justParameters.length() == 0) {
			return paramsMap;
		}

		try {
			String[] components = justParameters.split("&");
			for (int i = 0; i < components.length; i++) {
				int elementSeparatorIdx = components[i].indexOf("=");
				String key;
				String value;

				if (elementSeparatorIdx != -1) {
					key = URLDecoder.decode(components[i].substring(0, elementSeparatorIdx), "UTF-8");
					value = URLDecoder.decode(components[i].substring(elementSeparatorIdx + 1), "UTF-8");
				} else {
					key = URLDecoder.decode(components[i], "UTF-8");
					value = "";
				}
				paramsMap.put(key, value);
			}
		} catch (UnsupportedEncodingException ex) {
			Log.d("DKUrlOpener", "Error: Failed to decode URL parmeters!!!");
		} catch (IllegalArgumentException ex) {
			Log.d("DKUrlOpener", "Error: Failed to decode URL parmeters!!!");
		}

		return paramsMap;
	}

	static public void setActivity(Activity activity)
	{
		g_activity = activity;
	}

	static public void setIsAmazon(boolean isAmazon)
	{
		g_isAmazon = isAmazon;
	}

}
