/*
 * Shows and edits the player's current playlist as a draggable list, with every server call made
 * in an AsyncTask. UpdatePlaylistInBackground fetches state.json through a Foovar and stores that
 * Foovar in the shared foo field. It then builds a PlayListAdapter for the current page and, back
 * on the UI thread, passes the playlist names, the title value and dialog dismissal to the
 * FileBrowser activity. Drag drops, deletions, playlist creation and removal, and page switches
 * each send one or two requests. Every one except a move then reloads the list. All tasks except
 * MoveSong reuse foo, so they depend on an earlier update having set it.
 */
package com.jalrerix.foobar2000controller.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.jalrerix.foobar2000controller.common.activity.FileBrowser;
import com.jalrerix.foobar2000controller.common.adapter.NewPlaylistAdapter;
import com.jalrerix.foobar2000controller.common.adapter.PlayListAdapter;
import com.jalrerix.foobar2000controller.common.api.Fb2kAPI;
import com.jalrerix.foobar2000controller.common.fragment.dialogs.CustomDialogFragment;
import com.jalrerix.foobar2000controller.common.fragment.dialogs.LoadingDialog;
import com.jalrerix.foobar2000controller.common.holder.Song;
import com.jalrerix.foobar2000controller.common.widget.TouchInterceptor;
import com.jalrerix.foobar2000controllerpro.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistManageFragment extends SherlockFragment{
	
	private TouchInterceptor playlist;
	public static JSONArray songsArray;
	private Context context;
	private LoadingDialog loader;
	/**
	 * Set by switchPage so that the next finished update closes the activity's dialog at once
	 * instead of through dimissDialog(0).
	 */
	private boolean dismiss_now = false;
	private PlayListAdapter mAdapter;
	private Foovar foo;
	/**
	 * playlistAmount holds the playlist count from the last getPlaylists call and becomes the
	 * index of a newly created playlist; pa comes from the playlist's "pa" field and is passed to
	 * setTitle.
	 */
	private int playlistAmount, pa = 0;
	private JSONObject playlistObj;
	/**
	 * Static, so every instance, and getNumPages and getCurrentPage, see the values from the
	 * latest update.
	 */
	public static int numPages;
	public static int currentPage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		View rootView = inflater.inflate(R.layout.manage_playlist_playlist, container, false);
		prepareViews(rootView);

		//Update list
		new UpdatePlaylistInBackground().execute();
		
		return rootView;
	}
	
	/**
	 * Reorders the adapter's list in place after a drag from index from to index to, keeping each
	 * position_in_playlist consistent with the new order, and then informs the server.
	 */
	private TouchInterceptor.DropListener mDropListener = new TouchInterceptor.DropListener() {
		
		@Override
		public void drop(int from, int to) {
			//Get songs
			ArrayList<Song> songs = mAdapter.getData();
			
			
			System.out.println("Droplisten from:"+from+" to:"+to);
			/*
			 * Going from top to bottom (or the other way around?), this is the direction
			 * If 1: the for loop bellow should iterate forward on the song list
			 *       if -1: the for loop should go backwards
			 */
			int direction = -1;
			int loop_start= from;
			int loop_end =to;
			
			if(from < to)
				direction = 1;
	

			
			//This is how much the item moved
			int delta = to - from;
			
			//Get source song
			Song target = songs.get(from);
			Song original_song = new Song(target);
			
			//Set target to new position
			target.position_in_playlist = target.getPositionInPlaylist() + delta;
			
			// Example: for positions 0 to 4, a drag from 1 to 3 moves song 2 into slot 1 as
			// position 1 and song 3 into slot 2 as position 2, and the dragged song ends in slot 3
			// as position 3.
			for(int i = loop_start; i != loop_end; i = i + direction){

				// Each neighbour between from and to shifts one slot back toward from, taking the
				// place the previous step vacated.
				Song song = songs.get(i + direction);
				
				//Only change position of the intended songs
				if(delta>0){
					// Only songs lying between the old and new positions of the dragged song are
					// renumbered, by one in the direction opposite to the drag.
					if(song.getPositionInPlaylist() > original_song.position_in_playlist && song.getPositionInPlaylist() <= target.getPositionInPlaylist())
						song.position_in_playlist -- ;
				}else if(delta < 0){
					if(song.getPositionInPlaylist()  >= target.position_in_playlist && song.getPositionInPlaylist() < original_song.getPositionInPlaylist())
						song.position_in_playlist ++;
				}
				
				//Overwrite
				songs.set(i, song);
			}
			
			//Set target
			songs.set(to, target);
			
			// The server is told only when the item really moved, and it receives the position
			// before the drag plus the signed delta.
			mAdapter.setData(songs);

			//need to call fb2k in order to update its playlist
			if(from != to)
				onPlaylistItemsReordered(original_song, delta);

		}
	};
	
	protected void onPlaylistItemsReordered(Song original_song, int delta){

		//Call Foobar
		MoveSong(original_song, delta);
		
	}
	
	private void MoveSong(Song song, int delta){

		MoveSong task = new MoveSong();
		task.execute(song.getPositionInPlaylist(), delta);
	}
	
	/**
	 * Builds its own Foovar when constructed, on the calling thread, instead of using foo;
	 * MoveElement gets the original position and the offset.
	 */
	private class MoveSong extends AsyncTask<Integer, Void, Void>{
		Foovar foo = PlayControl.createFoovar(context, null);
		
		@Override
		protected Void doInBackground(Integer... args){
			//Make request
			Fb2kAPI.MoveElement(foo, args[0], args[1]);
			return null;
		}

		
	}
	
	@Override
	public void onAttach(Activity activity) {
		// context is set here and is used by the tasks and the context menu, so the fragment must
		// be attached before they run.
		context = activity;
		super.onAttach(activity);
	}




	/**
	 * Returns true for every item, whether handled or not.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//Check if menu item has Sub Item
		if(!item.hasSubMenu()){
			switch (item.getItemId()) {
	        
				case R.id.newPlaylist:
					newPlaylistDialog();
					break;
				 
				case R.id.emptyPlaylist:
					emptyPlaylist();
					break;
					
				default:
					break;
			}
		}
		return true;
	}
	
	private void newPlaylistDialog(){
		NewPlaylistDialog dialog = new NewPlaylistDialog();
		dialog.show(getFragmentManager(), "");
	}
	
	/**
	 * Only shows the confirmation dialog with id FileBrowser.EMPTY_PLAYLIST_DIALOG; this method
	 * sends no request itself.
	 */
	public void emptyPlaylist(){
		//Ask for confirmation
		CustomDialogFragment confirm_dialog = new CustomDialogFragment(getSherlockActivity());
		confirm_dialog.setTitle(R.string.empty_current_playlist);
		confirm_dialog.setMessage(R.string.confirm_empty_playlist);
		confirm_dialog.setPositiveButton(R.string.ok);
		confirm_dialog.setNegativeButton(R.string.cancel);
		confirm_dialog.setId(FileBrowser.EMPTY_PLAYLIST_DIALOG);
		confirm_dialog.show(getFragmentManager(), "");		
		return;
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem aItem) {
       // Menu id 0 is the single remove entry added in prepareViews.
       ContextMenu.ContextMenuInfo menuInfo = aItem.getMenuInfo();
       AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
       
       
       switch (aItem.getItemId()) {
	case 0:
		
		// Items per page, taken from the default preferences with "60" as fallback.
		int pipp = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getSherlockActivity()).getString("pipp", "60"));
		int current_page = currentPage;
		int page_offset = (current_page == 0) ? 0 : 1 ;
		
		loader = new LoadingDialog();
		loader.show(getFragmentManager(), "");
		
		Delete task = new Delete();
	    // Example: with pipp 60 and currentPage 3, list position 5 becomes 5 + 60 * 2 = 125; on
	    // pages 0 and 1 the list position is sent unchanged.
	    task.execute(contextMenuInfo.position + pipp * (current_page - page_offset));
		break;

	default:
		break;
	}
       
       // Returns false even after handling the item.
       return false;
    }
	
	private void prepareViews(View rootView){
		// playlist is a TouchInterceptor, so dropping a dragged row calls mDropListener.drop.
		playlist = rootView.findViewById(R.id.playlistEdit);
		playlist.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				
				menu.setHeaderTitle(PlaylistManageFragment.this.context.getResources().getString(R.string.pl_item_actions));
		        // Item id 0 must match the case handled in onContextItemSelected.
		        menu.add(0, 0, 0, PlaylistManageFragment.this.context.getResources().getString(R.string.remove_element_from_pl));

				
			}
		});
		playlist.setDropListener(mDropListener);
	}
	
	/**
	 * Reads the "playlists" field of the last fetched state. Any failure, including foo not being
	 * set yet, is caught: the entries parsed so far are returned and playlistAmount keeps its old
	 * value.
	 */
	private List<PlaylistHolder> getPlaylists(){
		//Save in arraylist
		List<PlaylistHolder> pls = new ArrayList<PlaylistManageFragment.PlaylistHolder>();
		
		try {
			JSONArray plsArr = new JSONObject(foo.getField("playlists")).getJSONArray("js");
			
			for (int i = 0; i < plsArr.length(); i++) {
				
				PlaylistHolder playlist = new PlaylistHolder();
				
				playlist.playlist_name = Foovar.removeXMLentities(plsArr.getJSONObject(i).getString("name"));
				playlist.item_count = plsArr.getJSONObject(i).getString("count");
				
				pls.add(playlist);
				
			}
			
			playlistAmount = pls.size();

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		return pls;
	}
	
	private class Delete extends AsyncTask<Integer, Void, Void>{

		@Override
		protected Void doInBackground(Integer... params) {
			int song = params[0];
			
			// The index computed in onContextItemSelected is sent as the "Del" argument, and the
			// list is then fetched again.
			foo.sendRequest("Del", String.valueOf(song), null, "NoResponse");
			return null;
		}
		
		@Override
		protected void onPostExecute(Void params) {
			
			//Update playlist
			new UpdatePlaylistInBackground().execute();
			
		}

	}
	
	
	/**
	 * Unlike the reloads the tasks start on their own, this one shows a loading dialog first.
	 */
	public void updatePlaylist(){
		loader = new LoadingDialog();
		loader.show(getFragmentManager(), "");
		
		//Call Library list update
		new UpdatePlaylistInBackground().execute();
	}
	
	private class UpdatePlaylistInBackground extends AsyncTask<Void, Void, PlayListAdapter> implements DialogInterface.OnCancelListener{
		
		

		@Override
		protected PlayListAdapter doInBackground(Void... params) {
			//Get foo
			foo = PlayControl.createFoovar(context, null);
			
			if(foo != null){
			
				// Fills the foo fields read below and later by getPlaylists on the UI thread.
				foo.sendRequest(null, null, null, "state.json");
				
				try {
					playlistObj = new JSONObject(foo.getField("playlist"));
					try {
						pa = Integer.parseInt(playlistObj.getString("pa"));
					} catch (NumberFormatException e1) {
					}
					
					
					//Get pages
					try {
						// A page of "0" is read as 1, and a non-numeric page gives 0.
						currentPage = Integer.parseInt(foo.getField("page").equals("0") ? "1" : foo.getField("page"));
					} catch (NumberFormatException e1) {
						currentPage = 0;
						e1.printStackTrace();
					}
					// At least one page, even when the server reports 0 or no number.
					try {
						numPages = (Integer.parseInt(playlistObj.getString("pages")) == 0) ? 1 :  Integer.parseInt(playlistObj.getString("pages"));
					} catch (NumberFormatException e1) {
						numPages = 1;
						e1.printStackTrace();
					}
					
					try {
						//Get pages
						try {
							currentPage = Integer.parseInt(foo.getField("page").equals("0") ? "1" : foo.getField("page"));
						} catch (NumberFormatException e) {
							currentPage = 0;
							e.printStackTrace();
						}
						
						JSONArray playlist = playlistObj.getJSONArray("js");
						
						int pipp = 0;
						try {
							// Stays 0 if the server's value is not a number.
							pipp = Integer.parseInt(foo.getField("itemsPage"));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						// Filled here and handed to onPostExecute, so the shown list is never touched by this thread.
						PlayListAdapter songsAdapter = new PlayListAdapter(context, String.valueOf(currentPage), String.valueOf(pipp));
						
						//Extract all items
						for (int i = 0; i < playlist.length(); i++) {
							
							//Get track info
							String track = playlist.getJSONObject(i).getString("track");
							// The queued text is prefixed to the track text to form the first Song
							// argument.
							String queue = playlist.getJSONObject(i).getString("queued");
							
							Song song = new Song(queue + track, 
		  										playlist.getJSONObject(i).getString("artist"),
		  										playlist.getJSONObject(i).getString("album"));
							
							song.length = Song.convertTimeToInt(playlist.getJSONObject(i).getString("len"));
							song.rating = Song.convertRatingToInt(playlist.getJSONObject(i).getString("rating"));
							// This is the position that drop renumbers and MoveSong sends to the
							// server.
							song.position_in_playlist = NewPlaylistAdapter.getPositionInPlaylist(pipp, currentPage, i);
	
							songsAdapter.addItem(song);
							
	
		 			
						}
						
						return songsAdapter;
						
					} catch (JSONException e) {
						e.printStackTrace();
						// A missing key in any item abandons the whole page: null is returned, and
						// the list then gets a null adapter.
						return null;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Also reached when no Foovar could be created or the state holds no valid playlist
			// object.
			return null;
			
			
		}
		@Override
		protected void onPreExecute() {}
		
		@Override
		protected void onPostExecute(PlayListAdapter songsAdapter) {
			
			// Runs on the UI thread and reads foo's playlists field from the same state request as
			// the songs.
			List<PlaylistHolder> playlists = getPlaylists();
			
			try {
				playlist.setAdapter(songsAdapter);
				mAdapter = songsAdapter;
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
			
			
		    // Nothing is forwarded to the activity once the fragment is no longer attached to one.
		    FileBrowser activity = (FileBrowser) getSherlockActivity();
		    
		    if(activity != null){
		    	if(dismiss_now){
					activity.dimissDialogNow();
					dismiss_now = false;
		    	}else
		    		activity.dimissDialog(0);
			  
				activity.setPlaylists(playlists);
				activity.setTitle(pa);

				
				  // loader is assigned only by updatePlaylist and the delete menu action; if it is
				  // unset or already gone, the exception is caught.
				  try {
						//Dismiss loading dialog
						loader.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
		
		@Override
		protected void onCancelled(){			
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancels the task with interruption when this object is used as a dialog cancel
			// listener.
			cancel(true);
			
		}
		

	}
	
	
	/**
	 * Name and item count of one player playlist, handed to the activity; the count is kept as
	 * text.
	 */
	public static class PlaylistHolder{
		
		public PlaylistHolder(){
			
		}
		
		public PlaylistHolder(String playlist_name, int item_count){
			this.playlist_name = playlist_name;
			this.item_count = String.valueOf(item_count);
		}
		public String playlist_name;
		public String item_count;
	}
	
	public void createPlaylist(String playlistName){
		CreatePlaylist playlistTask = new CreatePlaylist();
		// Example: with 3 playlists the new one is created at index 3, the end of the list, and
		// then selected.
		playlistTask.execute(playlistAmount, playlistName);
	}
	
	public void removePlaylist(int playlist){
		RemovePlaylist playlistTask = new RemovePlaylist();
		playlistTask.execute(playlist);
	}
	
	private class CreatePlaylist extends AsyncTask<Object, Void, Void>{

		@Override
		protected Void doInBackground(Object... params) {
			//Get values
			int position = (Integer) params[0];
			// The switch must follow the creation, since it targets the index just created.
			String name = (String) params[1];
			

			//Make request
			foo.sendRequest("CreatePlaylist", name, String.valueOf(position), "NoResponse");
			//Make request
			foo.sendRequest("SwitchPlaylist", String.valueOf(position), null, "NoResponse");
			
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			//Call Library list update
			new UpdatePlaylistInBackground().execute();
			
		}
		
	}
	
	private class RemovePlaylist extends AsyncTask<Integer, Void, Void>{
		
		/**
		 * Removes the playlist at the given index, then reloads the list.
		 */
		@Override
		protected Void doInBackground(Integer... params) {
			//Get values
			int playlist = params[0];
			

			//Make request
			foo.sendRequest("RemovePlaylist", String.valueOf(playlist), null, "NoReponse");
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			//Call Library list update
			new UpdatePlaylistInBackground().execute();
			
		}
		
	}
	
	/**
	 * Asks the server to show another page of the playlist, then reloads; switchPage sets
	 * dismiss_now before starting it.
	 */
	private class SwitchPage extends AsyncTask<Integer, Void, Void>{
		int page;
		@Override
		protected Void doInBackground(Integer... params) {
			//Get values
			 page = params[0];
			
			//Make request
			foo.sendRequest("SwitchPlaylistPage", String.valueOf(page), null, "NoResponse");
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			//Call Library list update
			new UpdatePlaylistInBackground().execute();
			
		}
		
	}
	
	public int getNumPages(){
		return numPages;
	}
	
	public int getCurrentPage(){
		return currentPage;
	}
	
	public void switchPage(int page){
		// Set before the task starts so that the reload it triggers closes the dialog immediately.
		dismiss_now = true;
		
		SwitchPage task = new SwitchPage();
		task.execute(page);

	}
	

}
