/*
 * Launcher activity with buttons that open the playlist screen and the settings. Between onStart
 * and onStop it registers a receiver for MediaKeysHandler's broadcast and marks "app_is_stopped"
 * false. The receiver sends each key's command through Fb2kAPI to the selected server.
 */
package com.jalrerix.foobar2000controllerpro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.jalrerix.foobar2000controller.common.Foovar;
import com.jalrerix.foobar2000controller.common.MediaKeysHandler;
import com.jalrerix.foobar2000controller.common.PlayControl;
import com.jalrerix.foobar2000controller.common.activity.FileBrowser;
import com.jalrerix.foobar2000controller.common.activity.Preferences;
import com.jalrerix.foobar2000controller.common.api.Fb2kAPI;

/**
 * The launcher. While started it carries out the media keys that MediaKeysHandler passes on.
 */
public class MainActivity extends Activity {

	private final BroadcastReceiver mediaKeys = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives 0, which runs no command unless one of the MediaKeysHandler
			// constants is 0.
			final int action = intent.getIntExtra("action", 0);
			// The HTTP call cannot run on the main thread, where onReceive is called.
			new Thread() {
				@Override
				public void run() {
					// A null server means the one selected in the settings.
					Foovar foo = PlayControl.createFoovar(MainActivity.this, null);
					switch (action) {
					case MediaKeysHandler.NEXT:
						Fb2kAPI.NextSong(foo);
						break;
					case MediaKeysHandler.PREVIOUS:
						Fb2kAPI.PreviousSong(foo);
						break;
					case MediaKeysHandler.PLAYPAUSE:
						Fb2kAPI.PlayPause(foo);
						break;
					case MediaKeysHandler.FF:
						Fb2kAPI.FastForward(foo, MediaKeysHandler.JUMP_TIME_SECONDS);
						break;
					case MediaKeysHandler.RW:
						Fb2kAPI.Rewind(foo, MediaKeysHandler.JUMP_TIME_SECONDS);
						break;
					case MediaKeysHandler.STOP:
						Fb2kAPI.Stop(foo);
						break;
					}
				}
			}.start();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Other components read this flag to tell whether the activity is running.
		Preferences.putBooleanPreference("app_is_stopped", false, this);
		registerReceiver(mediaKeys, new IntentFilter(MediaKeysHandler.BROADCAST_ACTION));
	}

	@Override
	protected void onStop() {
		// Unregistered before the flag is set, so no key reaches a stopped activity.
		unregisterReceiver(mediaKeys);
		Preferences.putBooleanPreference("app_is_stopped", true, this);
		super.onStop();
	}

	/**
	 * Called from the layout's click handler with the pressed view.
	 */
	public void openPlaylist(View view) {
		startActivity(new Intent(this, FileBrowser.class));
	}

	public void openSettings(View view) {
		startActivity(new Intent(this, Preferences.class));
	}
}
