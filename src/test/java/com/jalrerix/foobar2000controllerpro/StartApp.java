/*
 * Runs the app by hand along the path a user takes. The port of a PlayerServer is typed into the
 * Preferences screen, then the playlist button on MainActivity starts FileBrowser. That screen is
 * built from the intent Robolectric recorded, and its rows are polled for and printed.
 */
package com.jalrerix.foobar2000controllerpro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalrerix.foobar2000controller.common.activity.FileBrowser;
import com.jalrerix.foobar2000controller.common.activity.Preferences;
import com.jalrerix.foobar2000controller.common.holder.Song;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import player.PlayerServer;

/**
 * The start example, not a test: starts the player stand-in with stubs/playlist.txt, enters its
 * address on the settings screen, launches the app, opens the playlist screen and prints it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@SuppressWarnings("deprecation")
	@Test
	public void start() throws Exception {
		PlayerServer player = new PlayerServer("127.0.0.1", 0);
		player.load(new File("stubs/playlist.txt"));

		// Setting the text of an EditTextPreference stores it in the default shared preferences,
		// which the rest of the app reads.
		Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
		((EditTextPreference) settings.findPreference("server_host_0")).setText("127.0.0.1");
		((EditTextPreference) settings.findPreference("server_port_0")).setText(String.valueOf(player.port()));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.playlistButton).performClick();
		// Robolectric only records the started intent, so FileBrowser is built from it by hand.
		FileBrowser screen = Robolectric.buildActivity(FileBrowser.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListAdapter rows = null;
		// The same five-second poll as PlayerTestCase.waitFor, but it ends quietly. If no adapter
		// appears, only the title is printed.
		for (int i = 0; i < 250 && rows == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			rows = ((ListView) screen.findViewById(R.id.playlistEdit)).getAdapter();
		}
		System.out.println("Playlist screen: " + screen.getTitle());
		for (int i = 0; rows != null && i < rows.getCount(); i++)
			System.out.println("  " + ((Song) rows.getItem(i)).title + " - " + ((Song) rows.getItem(i)).artist);
		player.stop();
	}
}
