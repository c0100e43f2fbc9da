/*
 * Activity that places a PlaylistManageFragment in its content area and builds the options menu
 * from the fragment's page count and the playlist list that the fragment hands back through
 * setPlaylists. A loading dialog is shown at creation and on every page switch, and it is closed
 * through dimissDialogNow or dimissDialog. Emptying the playlist comes in through the confirmation
 * dialog's callback. It sends the command on a background thread and then asks the fragment to
 * reload.
 */
package com.jalrerix.foobar2000controller.common.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.jalrerix.foobar2000controller.common.PlayControl;
import com.jalrerix.foobar2000controller.common.PlaylistManageFragment;
import com.jalrerix.foobar2000controller.common.PlaylistManageFragment.PlaylistHolder;
import com.jalrerix.foobar2000controller.common.fragment.dialogs.CustomDialogFragment;
import com.jalrerix.foobar2000controller.common.fragment.dialogs.LoadingDialog;
import com.jalrerix.foobar2000controllerpro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlist screen: hosts PlaylistManageFragment and holds its options menu.
 */
public class FileBrowser extends SherlockFragmentActivity implements CustomDialogFragment.OnPositiveListener {

	private static final int PAGE_GROUP = 1;
	private static final int REMOVE_GROUP = 2;
	/**
	 * The dialog id passed to CustomDialogFragment and matched in onDialogPositive.
	 */
	public static final int EMPTY_PLAYLIST_DIALOG = 1988913;

	private PlaylistManageFragment fragment;
	/**
	 * Starts empty so that the menu and setTitle work before the first list arrives.
	 */
	private List<PlaylistHolder> playlists = new ArrayList<PlaylistHolder>();
	private LoadingDialog loader;
	private final Handler handler = new Handler();
	/**
	 * A single Runnable instance, so every delayed dismissal goes through dimissDialogNow on the
	 * main thread.
	 */
	private final Runnable dismiss = new Runnable() {
		@Override
		public void run() {
			dimissDialogNow();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new PlaylistManageFragment();
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		// The loader stays up until the fragment's first load dismisses it.
		showLoader();
	}

	private void showLoader() {
		loader = new LoadingDialog();
		loader.show(getSupportFragmentManager(), "loading");
	}

	public void dimissDialogNow() {
		// The null check and reset make repeated or late dismissals do nothing.
		if (loader != null)
			loader.dismiss();
		loader = null;
	}

	public void dimissDialog(int delay) {
		// The delay is in milliseconds.
		handler.postDelayed(dismiss, delay);
	}

	public void setPlaylists(List<PlaylistHolder> playlists) {
		this.playlists = playlists;
		// Rebuilds the menu so that the page and remove submenus match the new list.
		supportInvalidateOptionsMenu();
	}

	/**
	 * Takes the active playlist's index, not a string resource, and shows that playlist's name.
	 */
	@Override
	public void setTitle(int pa) {
		// An index of -1, or one beyond the list, leaves the title as it was.
		if (pa >= 0 && pa < playlists.size())
			setTitle(playlists.get(pa).playlist_name);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.newPlaylist, 0, R.string.new_playlist);
		menu.add(0, R.id.emptyPlaylist, 0, R.string.empty_current_playlist);
		SubMenu pages = menu.addSubMenu(R.string.switch_page);
		// Page item ids are 1-based page numbers, so 3 pages give items 1, 2 and 3, which are
		// passed straight to switchPage.
		for (int page = 1; page <= fragment.getNumPages(); page++)
			pages.add(PAGE_GROUP, page, page, String.valueOf(page));
		SubMenu remove = menu.addSubMenu(R.string.remove_playlist);
		// Remove item ids are indexes into playlists.
		for (int i = 0; i < playlists.size(); i++)
			remove.add(REMOVE_GROUP, i, i, playlists.get(i).playlist_name);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The group tells whether the item id means a page number or a playlist index. Items in
		// group 0 fall through to super.
		if (item.getGroupId() == PAGE_GROUP) {
			// Shown before the switch starts, so the dialog covers the load.
			showLoader();
			fragment.switchPage(item.getItemId());
		} else if (item.getGroupId() == REMOVE_GROUP) {
			fragment.removePlaylist(item.getItemId());
		} else
			return super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public void onDialogPositive(int id) {
		if (id == EMPTY_PLAYLIST_DIALOG)
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// "NoResponse" is not "state.json", so the Foovar's state is left untouched.
					PlayControl.createFoovar(FileBrowser.this, null).sendRequest("EmptyPlaylist", null, null, "NoResponse");
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					fragment.updatePlaylist();
				}
			}.execute();
	}
}
