/*
 * Fills the AppWidget_4_1_no_albumart views for BaseAppWidgetService: title, artist and mute icon
 * from a Song, fixed texts for the disconnected, stopped and not-updating states, and click
 * broadcasts back to AppWidget_4_1_no_albumart. It registers no receiver and never touches an
 * album art view. Compared with AppWidgetService_4_1 it adds a stop button and binds the launch
 * tap to song_area alone.
 */
package com.jalrerix.foobar2000controller.common.appwidget.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.widget.RemoteViews;

import com.jalrerix.foobar2000controller.common.appwidget.AppWidget_4_1_no_albumart;
import com.jalrerix.foobar2000controller.common.appwidget.BaseAppWidget;
import com.jalrerix.foobar2000controller.common.holder.Song;
import com.jalrerix.foobar2000controllerpro.R;

public class AppWidgetService_4_1_no_albumart extends BaseAppWidgetService {

    @Override
    protected Class<? extends BaseAppWidget> getWidgetClass() {
        return AppWidget_4_1_no_albumart.class;
    }

    @Override
    protected int getWidgetLayout() {
        // Reads the provider's static layout id, so provider and service use one value.
        return AppWidget_4_1_no_albumart.mWidgetLayout;
    }

    /**
     * Target of all click Intents; each tap arrives as an explicit broadcast at
     * AppWidget_4_1_no_albumart.onReceive.
     */
    protected Class<? extends BaseAppWidget> mWidget_class = AppWidget_4_1_no_albumart.class;

    /**
     * A null song changes nothing; volume 0 shows the muted icon, any other volume the normal one.
     */
    @Override
    protected RemoteViews setViews(Song song, RemoteViews remoteViews) {
        if (song != null) {
            remoteViews.setTextViewText(R.id.song_info, song.title);
            remoteViews.setTextViewText(R.id.artist_info, song.artist);
            if (song.volume == 0) {
                remoteViews.setImageViewResource(R.id.mute_button, R.drawable.ic_audio_vol_mute);
            } else {
                remoteViews.setImageViewResource(R.id.mute_button, R.drawable.ic_audio_vol);
            }
        }
        return remoteViews;
    }

    @Override
    protected RemoteViews prepare_click_listeners(int[] appWidgetIds, RemoteViews remoteViews) {
        //Assign click events to views
        //============================================================================================
        //Launch MainActivity
        Intent launch = new Intent(this, mWidget_class);
        launch.setAction(BaseAppWidget.AppWidgetBroadcastAction.LAUNCH.value());
        launch.putExtra("appWidgetIds", appWidgetIds);
        PendingIntent launchPending = PendingIntent.getBroadcast(this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
        // Tapping song_area reaches BaseAppWidget.onLaunch, which opens MainActivity unless
        // updating had been stopped, then refreshes.
        remoteViews.setOnClickPendingIntent(R.id.song_area, launchPending);
        //=============================================================================================
        // PLAY / PAUSE
        Intent play = new Intent(this, mWidget_class);
        play.setAction(BaseAppWidget.AppWidgetBroadcastAction.PLAY_PAUSE.value());
        play.putExtra("appWidgetIds", appWidgetIds);
        PendingIntent playPending = PendingIntent.getBroadcast(this, 0, play, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.play_button, playPending);

        // NEXT
        Intent next = new Intent(this, mWidget_class);
        next.setAction(BaseAppWidget.AppWidgetBroadcastAction.NEXT.value());
        next.putExtra("appWidgetIds", appWidgetIds);
        PendingIntent nextPending = PendingIntent.getBroadcast(this, 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.next_button, nextPending);

        // PREVIOUS
        Intent prev = new Intent(this, mWidget_class);
        prev.setAction(BaseAppWidget.AppWidgetBroadcastAction.PREVIOUS.value());
        prev.putExtra("appWidgetIds", appWidgetIds);
        PendingIntent prevPending = PendingIntent.getBroadcast(this, 0, prev, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.previous_button, prevPending);

        // TOGGLE MUTE
        Intent mute = new Intent(this, mWidget_class);
        mute.setAction(BaseAppWidget.AppWidgetBroadcastAction.MUTE.value());
        mute.putExtra("appWidgetIds", appWidgetIds);
        PendingIntent mutePending = PendingIntent.getBroadcast(this, 0, mute, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.mute_button, mutePending);

        // STOP
        Intent stop = new Intent(this, mWidget_class);
        // STOP reaches BaseAppWidget.onPlaybackAction, which marks the widget as updating and
        // forwards the action string Stop to this service.
        stop.setAction(BaseAppWidget.AppWidgetBroadcastAction.STOP.value());
        stop.putExtra("appWidgetIds", appWidgetIds);
        PendingIntent stopPending = PendingIntent.getBroadcast(this, 0, stop, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.stop_button, stopPending);

        return remoteViews;
    }

    /**
     * Only texts and the mute icon reset here; unlike setStopped and setNotUpdating, play_button
     * keeps whichever icon it last had.
     */
    @Override
    protected RemoteViews setDisconnected(RemoteViews remoteViews) {
        remoteViews.setTextViewText(R.id.song_info, getString(R.string.disconnected));
        remoteViews.setTextViewText(R.id.artist_info, getString(R.string.touch_to_update));
        remoteViews.setImageViewResource(R.id.mute_button, R.drawable.ic_audio_vol);
        return remoteViews;
    }

    @Override
    protected RemoteViews setStopped(RemoteViews remoteViews) {
        remoteViews.setTextViewText(R.id.song_info, getString(R.string.nothing_playing));
        remoteViews.setTextViewText(R.id.artist_info, getString(R.string.touch_to_update));
        remoteViews.setImageViewResource(R.id.mute_button, R.drawable.ic_audio_vol);
        remoteViews.setImageViewResource(R.id.play_button, R.drawable.ic_media_play);
        return remoteViews;
    }

    /**
     * Same views as setStopped except the song text, which reads not_updating.
     */
    @Override
    protected RemoteViews setNotUpdating(RemoteViews remoteViews) {
        remoteViews.setTextViewText(R.id.song_info, getString(R.string.not_updating));
        remoteViews.setTextViewText(R.id.artist_info, getString(R.string.touch_to_update));
        remoteViews.setImageViewResource(R.id.mute_button, R.drawable.ic_audio_vol);
        remoteViews.setImageViewResource(R.id.play_button, R.drawable.ic_media_play);
        return remoteViews;
    }
}
