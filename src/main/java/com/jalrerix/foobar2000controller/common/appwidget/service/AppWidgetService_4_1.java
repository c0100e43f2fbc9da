/*
 * Fills the AppWidget_4_1 views for BaseAppWidgetService: title, artist and mute icon from a Song,
 * fixed texts for the disconnected, stopped and not-updating states, and click PendingIntents that
 * broadcast back to AppWidget_4_1. Album art arrives separately: while the service lives it
 * listens for AlbumArtService broadcasts, decodes the named image and pushes the views again with
 * listeners re-attached. The receiver is registered in onCreate and removed in onDestroy, so art
 * broadcasts are handled only between those two calls.
 */
package com.jalrerix.foobar2000controller.common.appwidget.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.jalrerix.foobar2000controller.common.AlbumArt;
import com.jalrerix.foobar2000controller.common.appwidget.AppWidget_4_1;
import com.jalrerix.foobar2000controller.common.appwidget.BaseAppWidget;
import com.jalrerix.foobar2000controller.common.holder.Song;
import com.jalrerix.foobar2000controller.common.service.AlbumArtService;
import com.jalrerix.foobar2000controllerpro.R;

public class AppWidgetService_4_1 extends BaseAppWidgetService {

    @Override
    protected Class<? extends BaseAppWidget> getWidgetClass() {
        return AppWidget_4_1.class;
    }

    @Override
    protected int getWidgetLayout() {
        return AppWidget_4_1.mWidgetLayout;
    }

    /**
     * Target of every click Intent, so taps are delivered as explicit broadcasts to the
     * AppWidget_4_1 provider's onReceive.
     */
    protected Class<? extends BaseAppWidget> mWidget_class = AppWidget_4_1.class;

    @Override
    public void onCreate() {
        // Album art results come in as AlbumArtService.BROADCAST_ACTION broadcasts; onDestroy
        // unregisters this same receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AlbumArtService.BROADCAST_ACTION);
        this.registerReceiver(receiver, filter);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        this.unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * A null song leaves the views as they are; volume 0 selects the muted icon and any other
     * value the normal one, e.g. volume 35 shows ic_audio_vol.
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
        remoteViews.setOnClickPendingIntent(R.id.song_area, launchPending);
        // Song text and album art share one launch PendingIntent, which BaseAppWidget routes to
        // onLaunch.
        remoteViews.setOnClickPendingIntent(R.id.album_art, launchPending);
        //=============================================================================================
        // PLAY / PAUSE
        Intent play = new Intent(this, mWidget_class);
        // A tap broadcasts PlayOrPause to AppWidget_4_1, whose onReceive sends it on to the
        // service as a playback action.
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

        return remoteViews;
    }

    /**
     * The disconnected state leaves play_button as it is, while stopped and not-updating also
     * reset it to the play icon; all three restore the placeholder cover.
     */
    @Override
    protected RemoteViews setDisconnected(RemoteViews remoteViews) {
        remoteViews.setTextViewText(R.id.song_info, getString(R.string.disconnected));
        remoteViews.setTextViewText(R.id.artist_info, getString(R.string.touch_to_update));
        remoteViews.setImageViewResource(R.id.mute_button, R.drawable.ic_audio_vol);
        remoteViews.setImageViewResource(R.id.album_art, R.drawable.nocover_notification);
        return remoteViews;
    }

    @Override
    protected RemoteViews setStopped(RemoteViews remoteViews) {
        remoteViews.setTextViewText(R.id.song_info, getString(R.string.nothing_playing));
        remoteViews.setTextViewText(R.id.artist_info, getString(R.string.touch_to_update));
        remoteViews.setImageViewResource(R.id.mute_button, R.drawable.ic_audio_vol);
        remoteViews.setImageViewResource(R.id.play_button, R.drawable.ic_media_play);
        remoteViews.setImageViewResource(R.id.album_art, R.drawable.nocover_notification);
        return remoteViews;
    }

    @Override
    protected RemoteViews setNotUpdating(RemoteViews remoteViews) {
        remoteViews.setTextViewText(R.id.song_info, getString(R.string.not_updating));
        remoteViews.setTextViewText(R.id.artist_info, getString(R.string.touch_to_update));
        remoteViews.setImageViewResource(R.id.mute_button, R.drawable.ic_audio_vol);
        remoteViews.setImageViewResource(R.id.play_button, R.drawable.ic_media_play);
        remoteViews.setImageViewResource(R.id.album_art, R.drawable.nocover_notification);
        return remoteViews;
    }

    /**
     * Handles album art results, writing into the inherited remoteViews and pushing them with the
     * inherited appWidgetIds, appWidgetManager and thisWidget.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            System.out.println("received "+action);
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String path = extras.getString("album_art_path");
                // Bundle.getBoolean yields false when nocover is absent, so such a broadcast is
                // treated as having a cover and the path is read.
                boolean nocover = extras.getBoolean("nocover");
                Bitmap bitmap = null;
                if (!nocover) {
                    bitmap = AlbumArt.readBitmapImage(path, 100, 100);
                }
                try {
                    // A read that returns no bitmap falls back to the same placeholder as nocover.
                    if (bitmap != null) {
                        remoteViews.setImageViewBitmap(R.id.album_art, bitmap);
                    } else {
                        remoteViews.setImageViewResource(R.id.album_art, R.drawable.nocover_notification);
                    }
                    // Listeners are bound again on the same RemoteViews before updateAppWidget,
                    // which replaces the widget's views with this object.
                    remoteViews = prepare_click_listeners(appWidgetIds, remoteViews);
                    appWidgetManager.updateAppWidget(thisWidget, remoteViews);
                } catch (Exception e) {
                    // The failure is only printed. The exception does not escape the receiver.
                    e.printStackTrace();
                }
            }
        }
    };
}
