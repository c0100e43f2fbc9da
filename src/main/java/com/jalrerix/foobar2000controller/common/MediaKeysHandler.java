/*
 * Receives media-button broadcasts, filters out fast repeats using timestamps kept in preferences,
 * and turns each released key into a playback command. While the app is stopped, the command goes
 * straight to the server through Fb2kAPI with a Foovar built for the saved server. Otherwise it is
 * rebroadcast under BROADCAST_ACTION with one of the integer action codes. The headset button
 * works as single or double click: a first press sleeps on a worker thread long enough for a
 * second press to set the DOUBLE_CLICK preference, and getClickNumber then decides which action,
 * if any, that press performs.
 */
package com.jalrerix.foobar2000controller.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.jalrerix.foobar2000controller.common.activity.Preferences;
import com.jalrerix.foobar2000controller.common.api.Fb2kAPI;
import com.jalrerix.foobar2000controller.common.holder.Server;

public class MediaKeysHandler extends BroadcastReceiver {
	
	
	/**
	 * Window in ms within which a second headset press counts as a double click; the first press's
	 * thread waits this plus 50 ms before deciding.
	 */
	private static final long DOUBLE_CLICK_DELAY = 300;	
	/**
	 * A non-headset key released less than this many ms after the previous press is dropped as a
	 * repeat.
	 */
	private static final long ACCEPTED_DELAY = 150;	
	public static final String DOUBLE_CLICK = "double_click";
	public static final String DOUBLE_CLICK_EXECUTED = "double_click_executed";
	public static final String LAST_BROADCAST_COMMAND = "last_broadcast_command";
	public static final String LAST_BROADCAST_TIMESTAMP = "last_broadcast_timestamp";
	public static String BROADCAST_ACTION = "com.jalrerix.foobar2000controllerpro.MEDIA_BUTTONS";
	
	/**
	 * Action codes put in the "action" extra of the rebroadcast, so any receiver must compare
	 * against these same values.
	 */
	public static final int RW=654317;
	public static final int FF=654318;
	public static final int PREVIOUS=654319;
	public static final int NEXT=654320;
	public static final int PLAYPAUSE=654321;
	public static final int STOP=654316;
	
	/**
	 * Seconds passed to Fb2kAPI.FastForward and Fb2kAPI.Rewind.
	 */
	public static final int JUMP_TIME_SECONDS = 10;

	private int mKeycode;
	private long mCurrent_broadcast_timestamp;
	private boolean mAccepted_broadcast=true;
	private boolean mSleep;
	private boolean mApp_is_stopped;
	private long mLast_broadcast_timestamp;
	private KeyEvent mKey;
	private Intent mIntent;
	private Context mContext;
	private int mClicks;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		//Don't do anything while the app is stopped, unless the preference is set
		if(!Preferences.getBooleanPreference("disable_background_preference", context) && Preferences.getBooleanPreference("app_is_stopped", context))
			return;
		
		//Timestamp
		mCurrent_broadcast_timestamp = System.currentTimeMillis();
		
		//Save intent so it can be used in Thread
		mIntent = intent;
		mContext = context;
		
		// A broadcast without a key event is ignored entirely.
		mKey = mIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if(mKey == null)
			return;
		
		//Get key code
		if(mIntent.getAction().equals(Intent.ACTION_MEDIA_BUTTON) && mKey.getAction() == KeyEvent.ACTION_UP){			
			// Only key-up events of ACTION_MEDIA_BUTTON set mKeycode and the timing state;
			// key-down events still reach the abort below, but the worker thread skips them.
			mKeycode = mKey.getKeyCode();
			
			//Get last key code timestamp
			 mLast_broadcast_timestamp=Preferences.getLongPreference(LAST_BROADCAST_TIMESTAMP, mContext);
			 
			//Save timestamp
			Preferences.putLongPreference(LAST_BROADCAST_TIMESTAMP, mCurrent_broadcast_timestamp, mContext);
			// The timestamp is stored even for presses that end up rejected, so each press is
			// compared with the one just before it: presses at 0, 100 and 200 ms drop the last
			// two.
			Preferences.putIntPreference(LAST_BROADCAST_COMMAND, mKeycode, mContext);
			
			//Accept broadcast action?
			if( ((mCurrent_broadcast_timestamp - mLast_broadcast_timestamp)<ACCEPTED_DELAY) &&  (mKeycode != KeyEvent.KEYCODE_HEADSETHOOK)){
				mAccepted_broadcast = false;
			}else{				
				//Sleep function when double-click
				if(mKeycode ==  KeyEvent.KEYCODE_HEADSETHOOK){
					//Should go to sleep
					mSleep = true;
					//Double-click
					if((mCurrent_broadcast_timestamp - mLast_broadcast_timestamp) < DOUBLE_CLICK_DELAY){
						// Example: headset presses at 0 and 200 ms give the second one a 200 ms
						// gap, so it sets the flag and does not sleep, and it acts at once as a
						// double click.
						Preferences.putBooleanPreference(DOUBLE_CLICK, true, mContext);
						//Don't go to sleep
						mSleep = false;
					}
				}
			}
		}
		
		//Get info from preferences
		mApp_is_stopped = Preferences.getBooleanPreference("app_is_stopped", context);
		// Actions run only when media buttons are enabled, the press was accepted, and the app is
		// either running or allowed to act in the background.
		boolean media_buttons = Preferences.getBooleanPreference("media_buttons", context); 
		boolean actions_in_bg = Preferences.getBooleanPreference("media_buttons_background", context);
		
		//Stop from executing actions now
		if(media_buttons  && mAccepted_broadcast && (!mApp_is_stopped || (mApp_is_stopped && actions_in_bg))){
			if(mIntent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)){
				
				// Stops the ordered broadcast from reaching lower-priority receivers, so other
				// media apps do not also react to the key.
				abortBroadcast();
				
				// The work runs on a new thread so the headset wait below does not block
				// onReceive.
				new Thread(){
					@Override
					public void run() {
						
						if(mSleep){
							try {
								// During these 350 ms a second press's receiver can set
								// DOUBLE_CLICK, which getClickNumber reads after the wait.
								Thread.sleep(DOUBLE_CLICK_DELAY + 50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					

					if (mKey.getAction() == KeyEvent.ACTION_UP) {
						
						//NEXT
						if(mKeycode == KeyEvent.KEYCODE_MEDIA_NEXT){
							// Each key follows the same rule: while the app is stopped the server
							// is called directly, otherwise the action code is rebroadcast.
							if(mApp_is_stopped){
								Foovar foo = createFoovar();
								Fb2kAPI.NextSong(foo);
							}else
								sendBroadcast(NEXT);
						}
						//PREVIOUS
						else if(mKeycode == KeyEvent.KEYCODE_MEDIA_PREVIOUS){
							if(mApp_is_stopped){
								Foovar foo = createFoovar();
								Fb2kAPI.PreviousSong(foo);
							}else
								sendBroadcast(PREVIOUS);
						}
						//PLAY-PAUSE
						else if(mKeycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE){
							if(mApp_is_stopped){
								Foovar foo = createFoovar();
								Fb2kAPI.PlayPause(foo);
							}else
								sendBroadcast(PLAYPAUSE);
						}
						//FORWARD
						else if(mKeycode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD){
							if(mApp_is_stopped){
								Foovar foo = createFoovar();
								Fb2kAPI.FastForward(foo, MediaKeysHandler.JUMP_TIME_SECONDS);
							}
							else
								sendBroadcast(FF);
						}
						//REWIND
						else if(mKeycode == KeyEvent.KEYCODE_MEDIA_REWIND){
							if(mApp_is_stopped){
								Foovar foo = createFoovar();
								Fb2kAPI.Rewind(foo,  MediaKeysHandler.JUMP_TIME_SECONDS);
							}
							else
								sendBroadcast(RW);
						}
						//STOP
						else if(mKeycode == KeyEvent.KEYCODE_MEDIA_STOP){
							if(mApp_is_stopped){
								Foovar foo = createFoovar();
								Fb2kAPI.Stop(foo);
							}
							else
								sendBroadcast(STOP);
						}
						//HEADSET BUTTON
						else if(mKeycode == KeyEvent.KEYCODE_HEADSETHOOK){
							
								// Example: for presses at 0 and 200 ms, the second press returns 2
								// and skips to the next track, while the first wakes at 350 ms,
								// finds the flag set after sleeping and returns 0.
								mClicks = getClickNumber();
								/*
								 * 0 clicks = first click
								 * 1 clicks = single click
								 * 2 Clicks = double clicks
								 * 3 Clicks = triple clicks
								 */								
								switch (mClicks) {
								// A press that slept and then found the flag set was the first
								// half of a double click: it does nothing but clear the flag for
								// the next press.
								case 0:
									Preferences.putBooleanPreference(DOUBLE_CLICK, false, mContext);
									
									break;

								case 1:
									//Do single click action

									if(mApp_is_stopped){
										Foovar foo = createFoovar();
										Fb2kAPI.PlayPause(foo);
									}
									else
										sendBroadcast(PLAYPAUSE);
									
									//Reset Double Click preference
									Preferences.putBooleanPreference(DOUBLE_CLICK, false, mContext);
									break;
								
								// Runs on the second press's thread without waiting; DOUBLE_CLICK
								// stays set until the first press's thread clears it in case 0.
								case 2:
									//Do double click action

									if(mApp_is_stopped){
										Foovar foo = createFoovar();
										Fb2kAPI.NextSong(foo);
									}
									else
										sendBroadcast(NEXT);
									//Save double click execution
									Preferences.putBooleanPreference(DOUBLE_CLICK_EXECUTED, true, mContext);
									break;
		
								case 3:
									//Do triple click action
									
									if(mApp_is_stopped){										
										Foovar foo = createFoovar();
										Fb2kAPI.PreviousSong(foo);
									}
									else
										sendBroadcast(PREVIOUS);
									
									break;
								}
						}										
					}
				}
				}.start();
				
			}
		}
	}
	
	/**
	 * Built anew for each command from the selectedServerId preference, which is stored as a long
	 * and narrowed to int.
	 */
	private Foovar createFoovar(){
		Server server = new Server((int) Preferences.getLongPreference("selectedServerId", mContext), mContext);
		return PlayControl.createFoovar(mContext, server);
	}
	
	/**
	 * Returns only 0, 1 or 2: the flag set without sleeping gives 2, the flag set after sleeping
	 * gives 0, and a clear flag gives 1 (single click).
	 */
	private int getClickNumber(){
		return 	(Preferences.getBooleanPreference(DOUBLE_CLICK, mContext) && !mSleep) ? 2: 
				(Preferences.getBooleanPreference(DOUBLE_CLICK, mContext) && mSleep) ? 0 : 1;
	}
	
	/**
	 * A normal broadcast whose "action" extra carries one of the codes above.
	 */
	public void sendBroadcast(int action){
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION);
		intent.putExtra("action", action);
		mContext.sendBroadcast(intent);
	}
}
