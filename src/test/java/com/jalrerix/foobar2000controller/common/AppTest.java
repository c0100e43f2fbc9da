/*
 * Robolectric tests covering the launcher's buttons, the settings that Server and Preferences
 * read, and media keys. The key tests send keys as system broadcasts and check the fake player
 * that PlayerTestCase provides. With the app stopped, keys go straight to the server. With
 * MainActivity started, they go through its receiver. Two headset presses close together skip to
 * the next track.
 */
package com.jalrerix.foobar2000controller.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.jalrerix.foobar2000controller.common.activity.FileBrowser;
import com.jalrerix.foobar2000controller.common.activity.Preferences;
import com.jalrerix.foobar2000controller.common.holder.Server;
import com.jalrerix.foobar2000controllerpro.MainActivity;
import com.jalrerix.foobar2000controllerpro.R;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication.Wrapper;

public class AppTest extends PlayerTestCase {

	/**
	 * Preference keys that must all be on for media keys to be handled.
	 */
	private static final String[] SWITCHES = { "media_buttons", "media_buttons_background", "disable_background_preference" };

	@Test
	public void startsAndOpensThePlaylistScreenAndTheSettings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.playlistButton).performClick();
		// The click starts FileBrowser, as the shadow's started-activity queue shows.
		assertEquals(FileBrowser.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.settingsButton).performClick();
		assertEquals(Preferences.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@SuppressWarnings("deprecation")
	@Test
	public void settingsScreenSetsWhatTheCodeReads() {
		Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
		((EditTextPreference) settings.findPreference("server_host_0")).setText("localhost");
		((EditTextPreference) settings.findPreference("server_port_0")).setText("9000");
		((EditTextPreference) settings.findPreference("pipp")).setText("25");
		for (String key : SWITCHES)
			((CheckBoxPreference) settings.findPreference(key)).setChecked(true);

		// Server 0 reads the same default preferences the settings screen wrote.
		Server server = new Server(0, app);
		assertEquals("localhost", server.host);
		assertEquals("9000", server.port);
		// The "60" default is not used, because "pipp" was just saved as "25".
		assertEquals("25", PreferenceManager.getDefaultSharedPreferences(app).getString("pipp", "60"));
		for (String key : SWITCHES)
			assertTrue(key, Preferences.getBooleanPreference(key, app));
	}

	private void enableMediaKeys() {
		for (String key : SWITCHES)
			Preferences.putBooleanPreference(key, true, app);
		// Marks the app as stopped, so keys are handled without MainActivity.
		Preferences.putBooleanPreference("app_is_stopped", true, app);
	}

	/**
	 * A key's release as the system sends it, the given time after the previous one. Like the system,
	 * and unlike Robolectric, each broadcast gets a new MediaKeysHandler.
	 */
	private void press(int keyCode, long afterMs) throws InterruptedException {
		// The pause before each press controls the gap between presses that the headset test
		// relies on.
		Thread.sleep(afterMs);
		// Swaps every registered MediaKeysHandler for a new instance, so no state carries over
		// between broadcasts.
		for (Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
			if (wrapper.broadcastReceiver instanceof MediaKeysHandler) {
				app.unregisterReceiver(wrapper.broadcastReceiver);
				app.registerReceiver(new MediaKeysHandler(), wrapper.intentFilter);
			}
		// Only a key-up event is sent, as is the case for a key release.
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		app.sendOrderedBroadcast(intent, null);
		// Runs the queued main-thread work so that the broadcast is delivered before the test
		// waits.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String playing() {
		return player.playing == null ? null : player.playing.title;
	}

	@Test
	public void mediaKeysWithTheAppStoppedGoStraightToTheServer() throws Exception {
		enableMediaKeys();
		// From an idle player, play or pause starts the first track, "Sunrise".
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 200);
		waitFor(() -> "Sunrise".equals(playing()));
		press(KeyEvent.KEYCODE_MEDIA_NEXT, 200);
		waitFor(() -> "Coffee Time".equals(playing()));
		press(KeyEvent.KEYCODE_MEDIA_PREVIOUS, 200);
		waitFor(() -> "Sunrise".equals(playing()));
		press(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, 200);
		// One fast-forward jump from position 0 is expected to land at 10.
		waitFor(() -> player.position == 10);
		press(KeyEvent.KEYCODE_MEDIA_REWIND, 200);
		waitFor(() -> player.position == 0);
		press(KeyEvent.KEYCODE_MEDIA_STOP, 200);
		waitFor(() -> player.playing == null);
	}

	@Test
	public void mediaKeysWithTheAppRunningReachMainActivity() throws Exception {
		enableMediaKeys();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// onStart has marked the app as running, so keys go to MainActivity's receiver.
		assertFalse(Preferences.getBooleanPreference("app_is_stopped", app));
		press(KeyEvent.KEYCODE_MEDIA_NEXT, 200);
		waitFor(() -> "Sunrise".equals(playing()));
		main.pause().stop();
		// onStop sets the flag back.
		assertTrue(Preferences.getBooleanPreference("app_is_stopped", app));
	}

	@Test
	public void headsetButtonOnePressPlaysPausesTwoPressesSkip() throws Exception {
		enableMediaKeys();
		press(KeyEvent.KEYCODE_HEADSETHOOK, 200);
		waitFor(() -> "Sunrise".equals(playing()));
		press(KeyEvent.KEYCODE_HEADSETHOOK, 200);
		// The second press comes 100 ms after the first, which counts as a double press and skips.
		press(KeyEvent.KEYCODE_HEADSETHOOK, 100);
		waitFor(() -> "Coffee Time".equals(playing()));
		// Waits out the press window, so that a late single-press play or pause would show up as a
		// pause.
		Thread.sleep(500);
		assertEquals("Coffee Time", playing());
		assertFalse(player.paused);
	}

	@Test
	public void keysAreIgnoredWithMediaButtonsOffOrWithoutAKeyEvent() throws Exception {
		enableMediaKeys();
		Preferences.putBooleanPreference("media_buttons", false, app);
		press(KeyEvent.KEYCODE_MEDIA_NEXT, 200);
		press(KeyEvent.KEYCODE_HEADSETHOOK, 200);
		Preferences.putBooleanPreference("media_buttons", true, app);
		// An intent without EXTRA_KEY_EVENT must be ignored.
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON), null);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		assertNull(playing());
	}
}
