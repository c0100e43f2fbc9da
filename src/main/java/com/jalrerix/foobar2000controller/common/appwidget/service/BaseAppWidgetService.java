/*
 * Abstract widget service that subclasses fit to one widget layout. Each start intent either marks
 * updating as stopped or starts a Redraw. Redraw sends the intent's action as a command together
 * with a state request, then picks the disconnected, stopped or playing views. A changed track
 * starts AlbumArtService. show pushes the views and, while playing, schedules the widget's next
 * CHECK_INFO broadcast through AlarmManager, which restarts this cycle. The "stoped_updating"
 * preference is shared with finishing Redraws, so a late Redraw cannot overwrite the "not
 * updating" views.
 */
package com.jalrerix.foobar2000controller.common.appwidget.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.jalrerix.foobar2000controller.common.Foovar;
import com.jalrerix.foobar2000controller.common.PlayControl;
import com.jalrerix.foobar2000controller.common.activity.Preferences;
import com.jalrerix.foobar2000controller.common.appwidget.BaseAppWidget;
import com.jalrerix.foobar2000controller.common.appwidget.BaseAppWidget.AppWidgetBroadcastAction;
import com.jalrerix.foobar2000controller.common.holder.Song;
import com.jalrerix.foobar2000controller.common.service.AlbumArtService;
import com.jalrerix.foobar2000controllerpro.R;

/**
 * Carries out a widget provider's requests: sends playback commands to the server and redraws the
 * widget from the server's state. One RemoteViews is kept for the service's life, so what a redraw
 * does not touch (the cover) stays.
 */
public abstract class BaseAppWidgetService extends Service {

	/** How long a playing widget waits before it asks the server again, in ms. */
	private static final long UPDATE_INTERVAL = 5000;

	/**
	 * Replaced with the returned views on every show, so later redraws build on the last pushed
	 * state.
	 */
	protected RemoteViews remoteViews;
	/**
	 * Taken from each start intent and put back into the CHECK_INFO intent, so the ids carry over
	 * to the next poll.
	 */
	protected int[] appWidgetIds;
	protected AppWidgetManager appWidgetManager;
	protected ComponentName thisWidget;
	/** The track whose cover was last asked for; null when no cover is shown. */
	private String coverTrack;

	@Override
	public void onCreate() {
		super.onCreate();
		appWidgetManager = AppWidgetManager.getInstance(this);
		// The provider class decides which widgets updateAppWidget reaches.
		thisWidget = new ComponentName(this, getWidgetClass());
		remoteViews = new RemoteViews(getPackageName(), getWidgetLayout());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * No action: update; CHECK_INFO and REFRESH: redraw; STOP_UPDATING: show that updating stopped;
	 * any other action is the server command of that name, followed by a redraw.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start intent is expected to carry the ids. A missing extra gives null, which show
		// then passes on.
		appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
		String action = intent.getAction();
		if (AppWidgetBroadcastAction.STOP_UPDATING.equals(action)) {
			// Persisted, so that Redraws already running see it in onPostExecute.
			Preferences.putBooleanPreference("stoped_updating", true, this);
			// Cleared so that the next playing redraw fetches the cover again.
			coverTrack = null;
			show(setNotUpdating(remoteViews), false);
		} else if (AppWidgetBroadcastAction.CHECK_INFO.equals(action) || AppWidgetBroadcastAction.REFRESH.equals(action))
			new Redraw().execute((String) null);
		else
			new Redraw().execute(action);
		// The service is not restarted if killed. The alarm broadcast starts it again.
		return START_NOT_STICKY;
	}

	private class Redraw extends AsyncTask<String, Void, Foovar> {

		@Override
		protected Foovar doInBackground(String... command) {
			// Runs on a background thread, so the HTTP call stays off the main thread.
			Foovar foo = PlayControl.createFoovar(BaseAppWidgetService.this, null);
			// The command and the state request go in one call.
			return foo.sendRequest(command[0], null, null, "state.json") ? foo : null;
		}

		/**
		 * A redraw that ends after STOP_UPDATING leaves the "not updating" views as they are.
		 */
		@Override
		protected void onPostExecute(Foovar foo) {
			if (Preferences.getBooleanPreference("stoped_updating", BaseAppWidgetService.this))
				return;
			// A null Foovar means the request failed.
			if (foo == null) {
				coverTrack = null;
				show(setDisconnected(remoteViews), false);
			} else if (!Boolean.parseBoolean(foo.getField("isPlaying"))) {
				coverTrack = null;
				show(setStopped(remoteViews), false);
			} else {
				Song song = new Song(foo.getField("title"), foo.getField("artist"), foo.getField("album"));
				song.volume = Integer.parseInt(foo.getField("volume"));
				boolean paused = Boolean.parseBoolean(foo.getField("isPaused"));
				remoteViews.setImageViewResource(R.id.play_button, paused ? R.drawable.ic_media_play : R.drawable.ic_media_pause);
				String cover = foo.getField("albumart");
				// Joining the title, artist, album and cover path means a change in any of them
				// requests a new cover.
				String track = song.title + "\n" + song.artist + "\n" + song.album + "\n" + cover;
				if (!track.equals(coverTrack)) {
					coverTrack = track;
					// AlbumArtService only fetches the cover and broadcasts its path. It does not
					// update the views itself.
					startService(new Intent(BaseAppWidgetService.this, AlbumArtService.class).putExtra("albumart", cover));
				}
				// Polling continues only while playing and only if "widgetEnabled" is set.
				show(setViews(song, remoteViews), Preferences.getBooleanPreference("widgetEnabled", BaseAppWidgetService.this));
			}
		}
	}

	/**
	 * Pushes the views with their click listeners, and sets or cancels the next CHECK_INFO.
	 */
	private void show(RemoteViews views, boolean poll) {
		remoteViews = prepare_click_listeners(appWidgetIds, views);
		appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		Intent check = new Intent(this, getWidgetClass()).setAction(AppWidgetBroadcastAction.CHECK_INFO.value())
				.putExtra("appWidgetIds", appWidgetIds);
		// Request code 0 with FLAG_UPDATE_CURRENT yields a matching PendingIntent each time, so
		// set replaces the earlier alarm and cancel removes it.
		PendingIntent pending = PendingIntent.getBroadcast(this, 0, check, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
		if (poll)
			alarms.set(AlarmManager.RTC, System.currentTimeMillis() + UPDATE_INTERVAL, pending);
		else
			alarms.cancel(pending);
	}

	protected abstract Class<? extends BaseAppWidget> getWidgetClass();

	protected abstract int getWidgetLayout();

	protected abstract RemoteViews setViews(Song song, RemoteViews remoteViews);

	protected abstract RemoteViews prepare_click_listeners(int[] appWidgetIds, RemoteViews remoteViews);

	protected abstract RemoteViews setDisconnected(RemoteViews remoteViews);

	protected abstract RemoteViews setStopped(RemoteViews remoteViews);

	protected abstract RemoteViews setNotUpdating(RemoteViews remoteViews);
}
