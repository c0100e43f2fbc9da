/*
 * A lock-screen music widget is driven from here: the current song's title, artist, album and mute
 * state are written into a RemoteViews layout, and fixed placeholder text is shown when the player
 * is disconnected, stopped or not updating. Each button gets a broadcast PendingIntent aimed at
 * the widget class, tagged with an action and the widget ids. Album art arrives separately: a
 * receiver registered in onCreate picks up AlbumArtService broadcasts, loads the image and pushes
 * it into the inherited remoteViews together with fresh click listeners. The receiver lives only
 * between onCreate and onDestroy.
 */
package com.jalrerix.foobar2000controller.common.appwidget.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.jalrerix.foobar2000controller.common.AlbumArt;
import com.jalrerix.foobar2000controller.common.appwidget.AppWidget_lockscreen;
import com.jalrerix.foobar2000controller.common.appwidget.BaseAppWidget;
import com.jalrerix.foobar2000controller.common.holder.Song;
import com.jalrerix.foobar2000controller.common.service.AlbumArtService;
import com.jalrerix.foobar2000controllerpro.R;

public class AppWidgetService_lockscreen extends BaseAppWidgetService {
    /**
     * Target class for every click intent and the value returned by getWidgetClass; it is set in
     * onCreate before super.onCreate, so it is already assigned when inherited setup runs.
     */
    protected Class<? extends BaseAppWidget> mWidget_class;

    @Override
    public void onCreate() {
        // setWidgetClass both stores and returns the class, so a subclass can override it to point
        // the click intents at a different widget.
        mWidget_class = setWidgetClass();

        IntentFilter filter = new IntentFilter();
        filter.addAction(AlbumArtService.BROADCAST_ACTION);
        // Registration here must pair with the unregisterReceiver in onDestroy, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(receiver, filter);

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);

        super.onDestroy();
    }

    //receiver for getting the album art broadcast from the AlbumArtService
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            System.out.println("received " + action);
            final Bundle b = intent.getExtras();
            // A broadcast without extras is ignored, so the previous art stays on the widget.
            if (b != null) {
                String path = b.getString("album_art_path");
                // getBoolean returns false when the key is absent, so a broadcast without the flag
                // still tries to read the path.
                boolean nocover = b.getBoolean("nocover");

                Bitmap bitmap = null;
                if(!nocover) {
                    // The image is capped at AlbumArt.getMaxSize for this context. If nocover is
                    // set or no bitmap comes back, bitmap stays null and the nocover drawable is
                    // shown below.
                    bitmap = AlbumArt.readBitmapImage(path, AlbumArt.getMaxSize(context));
                }
                try {
                    if (bitmap != null) {
                        remoteViews.setImageViewBitmap(R.id.albumart, bitmap);
                    } else {
                        remoteViews.setImageViewResource(R.id.albumart, R.drawable.nocover);
                    }

                    // Click listeners are reattached before pushing, since updateAppWidget applies
                    // this RemoteViews as the widget's views. They reuse the inherited
                    // appWidgetIds.
                    remoteViews = prepare_click_listeners(appWidgetIds, remoteViews);

                    appWidgetManager.updateAppWidget(thisWidget, remoteViews);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    protected Class<? extends BaseAppWidget> setWidgetClass(){
        return mWidget_class = AppWidget_lockscreen.class;
    }

    @Override
    protected RemoteViews setViews(Song curSong, RemoteViews remoteViews){
        //set the widget views with track, artist, album and mute state.
        if (curSong != null) {
            remoteViews.setTextViewText(R.id.track, curSong.title);
            remoteViews.setTextViewText(R.id.artist, curSong.artist);
            remoteViews.setTextViewText(R.id.album, curSong.album);

            // Only a volume of exactly 0 shows the mute icon; any other value shows the normal
            // volume icon.
            if (curSong.volume == 0) {
                remoteViews.setImageViewResource(R.id.mute_button, R.drawable.ic_audio_vol_mute);
            } else {
                remoteViews.setImageViewResource(R.id.mute_button, R.drawable.ic_audio_vol);
            }
        }

        return remoteViews;
    }

    @Override
    protected RemoteViews prepare_click_listeners(int[] appWidgetIds, RemoteViews remoteViews){

        //prepare the click listeners
        Intent launch = new Intent(this, mWidget_class);
        launch.setAction(BaseAppWidget.AppWidgetBroadcastAction.LAUNCH.value());
        launch.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // All six PendingIntents share request code 0 but carry different actions, so they stay
        // distinct. FLAG_UPDATE_CURRENT refreshes the widget-id extra of an existing one instead
        // of keeping stale ids.
        PendingIntent launchPending = PendingIntent.getBroadcast(this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.songinfo, launchPending);
        // Tapping the song text or the album art sends the same LAUNCH broadcast.
        remoteViews.setOnClickPendingIntent(R.id.albumart, launchPending);

        Intent play = new Intent(this, mWidget_class);
        play.setAction(BaseAppWidget.AppWidgetBroadcastAction.PLAY_PAUSE.value());
        play.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        PendingIntent playPending = PendingIntent.getBroadcast(this, 0, play, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.play_button, playPending);

        Intent next = new Intent(this, mWidget_class);
        next.setAction(BaseAppWidget.AppWidgetBroadcastAction.NEXT.value());
        next.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        PendingIntent nextPending = PendingIntent.getBroadcast(this, 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.next_button, nextPending);

        Intent prev = new Intent(this, mWidget_class);
        prev.setAction(BaseAppWidget.AppWidgetBroadcastAction.PREVIOUS.value());
        prev.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        PendingIntent prevPending = PendingIntent.getBroadcast(this, 0, prev, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.previous_button, prevPending);

        Intent mute = new Intent(this, mWidget_class);
        mute.setAction(BaseAppWidget.AppWidgetBroadcastAction.MUTE.value());
        mute.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        PendingIntent mutePending = PendingIntent.getBroadcast(this, 0, mute, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.mute_button, mutePending);

        Intent stop = new Intent(this, mWidget_class);
        stop.setAction(BaseAppWidget.AppWidgetBroadcastAction.STOP.value());
        stop.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        PendingIntent stopPending = PendingIntent.getBroadcast(this, 0, stop, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.stop_button, stopPending);

        return remoteViews;
    }

    @Override
    protected RemoteViews setDisconnected(RemoteViews remoteViews){
        // Unlike setStopped and setNotUpdating, the disconnected state leaves the play button icon
        // as it was and resets only text, mute icon and album art.
        remoteViews.setTextViewText(R.id.track, getString(R.string.disconnected));
        remoteViews.setTextViewText(R.id.artist, getString(R.string.touch_to_update));
        remoteViews.setTextViewText(R.id.album, "");
        remoteViews.setImageViewResource(R.id.mute_button, R.drawable.ic_audio_vol);
        remoteViews.setImageViewResource(R.id.albumart, R.drawable.nocover);

        return remoteViews;
    }

    @Override
    protected RemoteViews setStopped(RemoteViews remoteViews){
        // The play button is forced to the play icon, the album text is cleared and the art is
        // reset to nocover.
        remoteViews.setTextViewText(R.id.track, getString(R.string.nothing_playing));
        remoteViews.setTextViewText(R.id.artist, getString(R.string.touch_to_update));
        remoteViews.setTextViewText(R.id.album, "");
        remoteViews.setImageViewResource(R.id.mute_button, R.drawable.ic_audio_vol);
        remoteViews.setImageViewResource(R.id.play_button, R.drawable.ic_media_play);
        remoteViews.setImageViewResource(R.id.albumart, R.drawable.nocover);

        return remoteViews;
    }

    @Override
    protected RemoteViews setNotUpdating(RemoteViews remoteViews){
        // Same layout reset as the stopped state, differing only in the track line message.
        remoteViews.setTextViewText(R.id.track, getString(R.string.not_updating));
        remoteViews.setTextViewText(R.id.artist, getString(R.string.touch_to_update));
        remoteViews.setTextViewText(R.id.album, "");
        remoteViews.setImageViewResource(R.id.mute_button, R.drawable.ic_audio_vol);
        remoteViews.setImageViewResource(R.id.play_button, R.drawable.ic_media_play);
        remoteViews.setImageViewResource(R.id.albumart, R.drawable.nocover);

        return remoteViews;
    }

    @Override
    protected Class<? extends BaseAppWidget> getWidgetClass(){
        // Returns the class assigned through setWidgetClass in onCreate.
        return mWidget_class;
    }

    @Override
    protected int getWidgetLayout(){return AppWidget_lockscreen.mWidgetLayout;}


}
