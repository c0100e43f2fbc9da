/*
 * Checks the three widget providers against the PlayerServer. A widget is created through
 * Robolectric's AppWidgetManager shadow and then sent APPWIDGET_UPDATE. The services that the
 * providers start are run by runServices in every waitFor round. Assertions then read the
 * RemoteViews the manager holds for that widget. The nested shadow forwards component-wide updates
 * to each bound id so those views change. Helpers read texts, drawable resource ids and bitmap
 * file paths from the shown views and click them.
 */
package com.jalrerix.foobar2000controller.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.jalrerix.foobar2000controller.common.appwidget.AppWidget_4_1;
import com.jalrerix.foobar2000controller.common.appwidget.AppWidget_4_1_no_albumart;
import com.jalrerix.foobar2000controller.common.appwidget.AppWidget_lockscreen;
import com.jalrerix.foobar2000controllerpro.MainActivity;
import com.jalrerix.foobar2000controllerpro.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import player.PlayerServer;

@Config(shadows = WidgetTest.ComponentUpdateShadow.class)
public class WidgetTest extends PlayerTestCase {

	/** Robolectric leaves updateAppWidget(ComponentName, RemoteViews), which the services call, unshadowed. */
	@Implements(AppWidgetManager.class)
	public static class ComponentUpdateShadow extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Forwards to the id-based overload with every id bound to that provider, so all
			// widgets of the provider get the new views.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
	/**
	 * Keyed by class name, so each service is created once and receives later intents through
	 * startCommand, keeping its fields between requests.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	/** Starts the services asked for, as the system does, each one kept running between requests. */
	@SuppressWarnings("unchecked")
	private void runServices() throws Exception {
		// Drains every started-service intent recorded so far. This includes intents that a
		// service starts while handling a command, because the loop asks again after each one.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			String name = intent.getComponent().getClassName();
			if (!services.containsKey(name))
				services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
			// The intent is set before startCommand (flags 0, start id 0), so onStartCommand sees
			// this request rather than the first one.
			services.get(name).withIntent(intent).startCommand(0, 0);
		}
	}

	@Override
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Each polling round runs pending services first, so a broadcast that only queued a
		// service start takes effect before the condition is checked.
		super.waitFor(() -> {
			runServices();
			return condition.call();
		});
	}

	/** Adds a widget as the home screen does: it is bound, then its provider gets APPWIDGET_UPDATE. */
	private int add(Class<? extends AppWidgetProvider> provider, int layout) {
		int id = shadowOf(manager).createWidget(provider, layout);
		send(provider, AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
		return id;
	}

	private void send(Class<? extends AppWidgetProvider> provider, String action, int id) {
		// An explicit intent to the provider class carrying just this widget's id. The custom
		// actions REFRESH and STOP_UPDATING travel the same way.
		app.sendBroadcast(new Intent(action).setClass(app, provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
	}

	private String text(int widget, int view) {
		return ((TextView) shadowOf(manager).getViewFor(widget).findViewById(view)).getText().toString();
	}

	private int image(int widget, int view) {
		// Returns the resource id the ImageView's drawable was made from. The tests use it to tell
		// the play, pause and mute states apart.
		return shadowOf(((ImageView) shadowOf(manager).getViewFor(widget).findViewById(view)).getDrawable()).getCreatedFromResId();
	}

	/** The file that the image shown was read from. */
	private String coverFile(int widget, int view) {
		BitmapDrawable cover = (BitmapDrawable) ((ImageView) shadowOf(manager).getViewFor(widget).findViewById(view)).getDrawable();
		// String.valueOf turns a missing path into "null", so an image made from a resource fails
		// the endsWith checks instead of throwing.
		return String.valueOf(shadowOf(cover.getBitmap()).getCreatedFromPath());
	}

	private void click(int widget, int view) {
		shadowOf(manager).getViewFor(widget).findViewById(view).performClick();
	}

	private void showsTrackMuteAndStates(Class<? extends AppWidgetProvider> provider, int layout, int title, int artist, int album) throws Exception {
		// Sunrise is playing and mute is on before the widget exists, so the very first drawing
		// must already show both.
		player.play(player.playlists.get(0), 0);
		player.muted = true;
		int id = add(provider, layout);
		waitFor(() -> text(id, title).equals("Sunrise"));
		assertEquals("The Early Birds", text(id, artist));
		// An album id of 0 marks layouts without an album view and skips this check.
		if (album != 0)
			assertEquals("Dawn", text(id, album));
		assertEquals(R.drawable.ic_audio_vol_mute, image(id, R.id.mute_button));
		// The pause icon while playing, and the play icon when nothing plays at 396, show that the
		// button displays the action it would take.
		assertEquals(R.drawable.ic_media_pause, image(id, R.id.play_button));

		// With playing cleared, the server reports isPlaying false. REFRESH makes the provider
		// fetch the state again.
		player.playing = null;
		send(provider, "REFRESH", id);
		waitFor(() -> text(id, title).equals(app.getString(R.string.nothing_playing)));
		assertEquals(R.drawable.ic_media_play, image(id, R.id.play_button));

		// Stopping the HTTP server makes every request fail, which the widget must show as
		// disconnected.
		player.stop();
		send(provider, "REFRESH", id);
		waitFor(() -> text(id, title).equals(app.getString(R.string.disconnected)));
	}

	@Test
	public void albumArtWidgetShowsTheTrackAndItsStates() throws Exception {
		showsTrackMuteAndStates(AppWidget_4_1.class, R.layout.appwidget_4_1, R.id.song_info, R.id.artist_info, 0);
	}

	@Test
	public void widgetWithoutAlbumArtShowsTheTrackAndItsStates() throws Exception {
		showsTrackMuteAndStates(AppWidget_4_1_no_albumart.class, R.layout.appwidget_4_1_no_albumart, R.id.song_info, R.id.artist_info, 0);
	}

	@Test
	public void lockScreenWidgetShowsTheTrackWithItsAlbumAndItsStates() throws Exception {
		showsTrackMuteAndStates(AppWidget_lockscreen.class, R.layout.appwidget_lockcreen, R.id.track, R.id.artist, R.id.album);
	}

	private void buttonsSendTheirCommands(Class<? extends AppWidgetProvider> provider, int layout, int title, boolean hasStop) throws Exception {
		player.play(player.playlists.get(0), 0);
		player.muted = false;
		int id = add(provider, layout);
		waitFor(() -> text(id, title).equals("Sunrise"));
		// Next and previous move within Morning, from Sunrise to Coffee Time and back.
		click(id, R.id.next_button);
		waitFor(() -> text(id, title).equals("Coffee Time"));
		click(id, R.id.previous_button);
		waitFor(() -> text(id, title).equals("Sunrise"));
		click(id, R.id.play_button);
		// Play toggles pause, so the icon turns to play and the server records paused.
		waitFor(() -> image(id, R.id.play_button) == R.drawable.ic_media_play);
		assertTrue(player.paused);
		click(id, R.id.mute_button);
		waitFor(() -> image(id, R.id.mute_button) == R.drawable.ic_audio_vol_mute);
		assertTrue(player.muted);
		// AppWidget_4_1 is run with hasStop false, so no stop button is clicked for it.
		if (hasStop) {
			click(id, R.id.stop_button);
			waitFor(() -> text(id, title).equals(app.getString(R.string.nothing_playing)));
			assertNull(player.playing);
		}
	}

	@Test
	public void buttonsSendTheirCommandAndRedraw() throws Exception {
		// All three providers run in one test against the same server, and each run first restarts
		// Sunrise with mute off.
		buttonsSendTheirCommands(AppWidget_4_1.class, R.layout.appwidget_4_1, R.id.song_info, false);
		buttonsSendTheirCommands(AppWidget_4_1_no_albumart.class, R.layout.appwidget_4_1_no_albumart, R.id.song_info, true);
		buttonsSendTheirCommands(AppWidget_lockscreen.class, R.layout.appwidget_lockcreen, R.id.track, true);
	}

	@Test
	public void stopUpdatingStopsPollingAndATapThenOnlyResumes() throws Exception {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		player.play(player.playlists.get(0), 0);
		int id = add(AppWidget_4_1.class, R.layout.appwidget_4_1);
		waitFor(() -> text(id, R.id.song_info).equals("Sunrise"));
		// After the first update, the next scheduled alarm carries a CHECK_INFO intent, which is
		// the polling that keeps the widget current.
		assertEquals("CHECK_INFO", shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());

		// While polling is on, a tap on the song area opens MainActivity.
		click(id, R.id.song_area);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// STOP_UPDATING must show the not-updating text and leave no alarm scheduled.
		send(AppWidget_4_1.class, "STOP_UPDATING", id);
		waitFor(() -> text(id, R.id.song_info).equals(app.getString(R.string.not_updating)));
		assertNull(shadowOf(alarms).getNextScheduledAlarm());

		// The same tap now only resumes updating: no activity starts and the CHECK_INFO alarm is
		// scheduled again.
		click(id, R.id.song_area);
		waitFor(() -> text(id, R.id.song_info).equals("Sunrise"));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("CHECK_INFO", shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());
	}

	@Test
	public void coverOfThePlayingTrackOrThePlaceholder() throws Exception {
		PlayerServer.Playlist morning = player.playlists.get(0);
		// Gives Sunrise a real image file from the project's resources, so the server has bytes to
		// send under /art/.
		morning.tracks.set(0, new PlayerServer.Track("Sunrise", "The Early Birds", "Dawn", 185, "src/main/res/drawable/ic_media_play.png"));
		player.play(morning, 0);
		int art = add(AppWidget_4_1.class, R.layout.appwidget_4_1);
		int lock = add(AppWidget_lockscreen.class, R.layout.appwidget_lockcreen);
		// Both widgets must show a bitmap whose file path ends in albumart before the test moves
		// on.
		waitFor(() -> coverFile(art, R.id.album_art).endsWith("albumart") && coverFile(lock, R.id.albumart).endsWith("albumart"));

		click(art, R.id.next_button);
		// The test expects no cover for the next track, so each widget falls back to its own
		// placeholder resource.
		waitFor(() -> image(art, R.id.album_art) == R.drawable.nocover_notification && image(lock, R.id.albumart) == R.drawable.nocover);
	}
}
