/*
 * Shows the settings defined in R.xml.preferences, and offers static helpers over the default
 * SharedPreferences. Server and the other components read the same file, so a value written here
 * is what they see.
 */
package com.jalrerix.foobar2000controller.common.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.jalrerix.foobar2000controllerpro.R;

/**
 * Settings screen, and the helpers through which the app reads and writes the default preferences.
 */
public class Preferences extends PreferenceActivity {

	/**
	 * addPreferencesFromResource is deprecated on PreferenceActivity.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	private static SharedPreferences get(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBooleanPreference(String key, Context context) {
		// A key never written reads as false.
		return get(context).getBoolean(key, false);
	}

	public static void putBooleanPreference(String key, boolean value, Context context) {
		get(context).edit().putBoolean(key, value).commit();
	}

	public static long getLongPreference(String key, Context context) {
		// A missing key reads as 0, which makes server 0 the default selection.
		return get(context).getLong(key, 0);
	}

	public static void putLongPreference(String key, long value, Context context) {
		get(context).edit().putLong(key, value).commit();
	}

	public static void putIntPreference(String key, int value, Context context) {
		get(context).edit().putInt(key, value).commit();
	}
}
