/*
 * Stand-in for the Flurry analytics library: the registry's Flurry lacks onStartSession(Context,
 * String) and setLogEnabled. It keeps the session's state and sends nothing anywhere.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private static Context sessionContext;
	private static String apiKey;
	private static boolean logEnabled = true;

	public static synchronized void onStartSession(Context context, String key) {
		sessionContext = context;
		apiKey = key;
		if (logEnabled)
			System.out.println("[Flurry] session started for " + key);
	}

	public static synchronized void onEndSession(Context context) {
		if (sessionContext == context) {
			if (logEnabled)
				System.out.println("[Flurry] session ended for " + apiKey);
			sessionContext = null;
		}
	}

	public static synchronized void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static synchronized boolean isSessionActive() {
		return sessionContext != null;
	}
}
