/*
 * Stand-in for Flurry analytics, whose servers can't be reached here: it writes each session
 * and event to the log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	/**
	 * The API key is ignored here; Flurry's own agent uses it to identify the app.
	 */
	public static void onStartSession(Context context, String apiKey)
	{
		Log.i(TAG, "session start: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "session end: " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId)
	{
		Log.i(TAG, "event: " + eventId);
	}

	public static void onEvent(String eventId, Map<String, String> parameters)
	{
		Log.i(TAG, "event: " + eventId + (parameters == null ? "" : " " + parameters));
	}
}
