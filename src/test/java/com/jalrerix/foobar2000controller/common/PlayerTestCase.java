/*
 * Gives Robolectric tests a live local PlayerServer. Before each test it starts one on a free
 * port, loads the playlist file and writes its host and port into the app's default shared
 * preferences. After each test it stops the server. waitFor lets a test poll for results that come
 * back from background network work.
 */
package com.jalrerix.foobar2000controller.common;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import player.PlayerServer;

/**
 * Starts the player stand-in on this machine with stubs/playlist.txt and points the settings at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestCase {

	protected final Application app = RuntimeEnvironment.getApplication();
	protected PlayerServer player;

	@Before
	public void startPlayer() throws Exception {
		// Port 0 lets the system pick a free port, which port() then reads back for the
		// preferences.
		player = new PlayerServer("127.0.0.1", 0);
		player.load(new File("stubs/playlist.txt"));
		// commit writes synchronously, so the address is stored before the test builds any
		// activity that reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_host_0", "127.0.0.1")
				.putString("server_port_0", String.valueOf(player.port())).commit();
	}

	@After
	public void stopPlayer() {
		player.stop();
	}

	/** Runs the main looper until the condition holds, for five seconds at most. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// 250 rounds with a 20 ms sleep give the five-second bound. Idling first runs callbacks
		// already posted to the main thread, such as results of network tasks, before the
		// condition is checked.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("condition not met");
	}
}
