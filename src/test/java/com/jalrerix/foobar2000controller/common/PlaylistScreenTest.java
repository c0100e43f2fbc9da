/*
 * Drives the FileBrowser playlist screen against the PlayerServer from PlayerTestCase. Each test
 * opens the activity and waits for the list adapter. It then acts through touch events, long
 * clicks, dialogs and options-menu items. Finally it checks both the rows shown and the server's
 * own playlists and command log. rows() reads titles from the adapter and server() reads them from
 * the server's active playlist, so a test can compare what the app shows with what the server
 * holds.
 */
package com.jalrerix.foobar2000controller.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrerix.foobar2000controller.common.activity.FileBrowser;
import com.jalrerix.foobar2000controller.common.adapter.PlayListAdapter;
import com.jalrerix.foobar2000controller.common.holder.Song;
import com.jalrerix.foobar2000controller.common.widget.TouchInterceptor;
import com.jalrerix.foobar2000controllerpro.R;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import com.android.internal.view.menu.MenuBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import player.PlayerServer;

public class PlaylistScreenTest extends PlayerTestCase {

	private FileBrowser screen;

	/**
	 * Waiting for the adapter to be set is what the tests take as the first page having loaded.
	 */
	private void open() throws Exception {
		screen = Robolectric.buildActivity(FileBrowser.class).setup().get();
		waitFor(() -> list().getAdapter() != null);
	}

	private TouchInterceptor list() {
		return (TouchInterceptor) screen.findViewById(R.id.playlistEdit);
	}

	/**
	 * Returns an empty list while no adapter is set, so waitFor conditions may call it before
	 * loading ends.
	 */
	private List<String> rows() {
		List<String> titles = new ArrayList<>();
		PlayListAdapter adapter = (PlayListAdapter) list().getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			titles.add(adapter.getItem(i).title);
		return titles;
	}

	/**
	 * Reads the server's memory directly, with no HTTP: every title of the active playlist in
	 * server order, across all pages.
	 */
	private List<String> server() {
		List<String> titles = new ArrayList<>();
		for (PlayerServer.Track track : player.playlists.get(player.active).tracks)
			titles.add(track.title);
		return titles;
	}

	/**
	 * Touch down on the from row, move to the to row and lift there, all with one timestamp and x
	 * = 5. Each y is 5 px below a row's top, so the touch lands inside that row. Both indexes are
	 * child positions, so they can only address rows that are laid out.
	 */
	private void drag(int from, int to) {
		View row = list().getChildAt(from), target = list().getChildAt(to);
		long now = SystemClock.uptimeMillis();
		list().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, row.getTop() + 5, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, target.getTop() + 5, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, target.getTop() + 5, 0));
	}

	/** Picks the item with this title in the options menu's submenu with that title. */
	private void selectInSubmenu(int submenu, String title) {
		// A new MenuBuilder is filled through onCreatePanelMenu, so the submenu items reflect the
		// screen's state at call time.
		Menu menu = new MenuBuilder(screen);
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// Every item whose title matches is selected. If none matches, nothing happens and the
		// test fails later, in its waitFor.
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().equals(screen.getString(submenu)))
				for (int j = 0; j < menu.getItem(i).getSubMenu().size(); j++) {
					MenuItem item = menu.getItem(i).getSubMenu().getItem(j);
					if (item.getTitle().equals(title))
						screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				}
	}

	/**
	 * Idling first lets a dialog posted to the main looper appear before the latest one is
	 * fetched.
	 */
	private AlertDialog latestDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void showsTheActivePlaylistsPage() throws Exception {
		open();
		assertEquals(Arrays.asList("Sunrise", "Coffee Time", "Open Road"), rows());
		assertEquals("Morning", screen.getTitle());
		View row = list().getChildAt(1);
		assertEquals("Coffee Time", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("The Early Birds", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
	}

	@Test
	public void aPageCountThatIsNoNumberGivesOnePage() throws Exception {
		// A one-off HTTP server answers every /remote/ request with fixed state whose pages value
		// is an empty string rather than a number.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/remote/", exchange -> {
			byte[] state = ("{\"playlist\":{\"pa\":0,\"pages\":\"\",\"js\":[{\"track\":\"Sunrise\",\"queued\":\"\",\"artist\":\"The Early Birds\","
					+ "\"album\":\"Dawn\",\"len\":\"3:05\",\"rating\":\"?\"}]},\"playlists\":{\"js\":[{\"name\":\"Morning\",\"count\":1}]},\"page\":1,\"itemsPage\":60}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, state.length);
			exchange.getResponseBody().write(state);
			exchange.close();
		});
		server.start();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_port_0", String.valueOf(server.getAddress().getPort())).commit();
		try {
			open();
			assertEquals(Arrays.asList("Sunrise"), rows());
			// The test expects the page count that cannot be parsed to leave the static numPages
			// at 1.
			assertEquals(1, PlaylistManageFragment.numPages);
		} finally {
			// Stopped in finally so that a failed assertion does not leave the port bound.
			server.stop(0);
		}
	}

	@Test
	public void draggingARowMovesTheItemOnTheServer() throws Exception {
		open();
		// Dragging row 0 to row 2 of three moves Sunrise to the end. The rows change at once, but
		// the server changes only after the Move request, hence the waitFor.
		drag(0, 2);
		List<String> moved = Arrays.asList("Coffee Time", "Open Road", "Sunrise");
		assertEquals(moved, rows());
		waitFor(() -> server().equals(moved));
		drag(2, 0);
		List<String> back = Arrays.asList("Sunrise", "Coffee Time", "Open Road");
		assertEquals(back, rows());
		waitFor(() -> server().equals(back));
		// Positions follow the rows in both directions, so a later drag moves the right item.
		for (int i = 0; i < 3; i++)
			assertEquals(i, ((Song) list().getAdapter().getItem(i)).getPositionInPlaylist());
	}

	@Test
	public void aDragWhileTheListReloadsMovesTheShownRows() throws Exception {
		open();
		List<Runnable> background = new ArrayList<>();
		// Collects AsyncTask bodies instead of running them, so the test decides when each
		// background step runs.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		((PlaylistManageFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content)).createPlaylist("Party");
		// Runs the first queued task, then idles so its main-thread result is handled before the
		// second task is taken from the queue.
		background.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		// The reload of the new, empty playlist has run but is not shown yet.
		background.remove(0).run();
		// The drag comes between the reload's background work and its delivery, so it must act on
		// the three Morning rows still shown.
		drag(0, 2);
		assertEquals(Arrays.asList("Coffee Time", "Open Road", "Sunrise"), rows());
		// Delivering the reload afterwards replaces both the title and the rows with those of the
		// empty Party playlist.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Party", screen.getTitle());
		assertEquals(Arrays.asList(), rows());
	}

	@Test
	public void droppingARowOnItselfSendsNothing() throws Exception {
		open();
		drag(1, 1);
		// A fixed wait rather than waitFor, since nothing visible should happen: any request gets
		// 300 ms to arrive before the command log is checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(player.commands.contains("Move"));
		assertEquals(Arrays.asList("Sunrise", "Coffee Time", "Open Road"), rows());
	}

	@Test
	public void deletingARowOnPageTwoRemovesThatItem() throws Exception {
		// With two items per page and page 2 active, only the third track, Open Road, is shown.
		// The pipp preference is set to 2 as well.
		player.itemsPage = 2;
		player.page = 2;
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pipp", "2").commit();
		open();
		assertEquals(Arrays.asList("Open Road"), rows());
		list().getChildAt(0).performLongClick();
		// Picks the first entry of the long-click dialog. The server must then drop its third
		// item, Open Road, and not its first, so the page offset has to be added to the row index.
		latestDialog().getListView().performItemClick(null, 0, 0);
		waitFor(() -> server().equals(Arrays.asList("Sunrise", "Coffee Time")));
		waitFor(() -> rows().isEmpty());
	}

	@Test
	public void creatingAPlaylistMakesItTheActiveOne() throws Exception {
		open();
		shadowOf(screen).clickMenuItem(R.id.newPlaylist);
		AlertDialog dialog = latestDialog();
		((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("Party");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Party".equals(screen.getTitle().toString()));
		// Index 2 puts the new playlist after Morning and Evening, and active must point at it.
		assertEquals("Party", player.playlists.get(2).name);
		assertEquals(2, player.active);
		assertEquals(Arrays.asList(), rows());
	}

	@Test
	public void emptyingThePlaylistAsksFirst() throws Exception {
		open();
		shadowOf(screen).clickMenuItem(R.id.emptyPlaylist);
		// Cancelling first must send nothing. The single EmptyPlaylist counted at the end shows
		// that only the confirmed click sent it.
		latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(screen).clickMenuItem(R.id.emptyPlaylist);
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows().isEmpty());
		assertEquals(Arrays.asList(), server());
		assertEquals(1, player.commands.stream().filter("EmptyPlaylist"::equals).count());
	}

	@Test
	public void removingAPlaylistFromTheMenu() throws Exception {
		open();
		// Evening is the second playlist, so removing it leaves only Morning.
		selectInSubmenu(R.string.remove_playlist, "Evening");
		waitFor(() -> player.playlists.size() == 1);
		assertEquals("Morning", player.playlists.get(0).name);
	}

	@Test
	public void switchingToPageTwoShowsItsItems() throws Exception {
		// With two items per page, the three tracks span two pages and page 2 holds only Open
		// Road.
		player.itemsPage = 2;
		open();
		assertEquals(Arrays.asList("Sunrise", "Coffee Time"), rows());
		selectInSubmenu(R.string.switch_page, "2");
		waitFor(() -> rows().equals(Arrays.asList("Open Road")));
	}
}
