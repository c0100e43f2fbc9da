package com.jalrerix.foobar2000controller.common.appwidget.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.widget.RemoteViews;

import com.jalrerix.foobar2000controller.common.appwidget.AppWidget_4_1_no_albumart;
import com.jalrerix.foobar2000controller.common.appwidget.BaseAppWidget;
import com.jalrerix.foobar2000controller.common.holder.Song;
import com.jalrerix.foobar2000controllerpro.R;

/**
 * Service for the widget without album art. It registers no album art receiver and adds a stop
 * button that the album art layout does not wire.
 */
public class AppWidgetService_4_1_no_albumart extends BaseAppWidgetService {

    @Override
    protected Class<? extends BaseAppWidget> getWidgetClass() {
        return AppWidget_4_1_no_albumart.class;
    }

    @Override
    protected int getWidgetLayout() {
        return AppWidget_4_1_no_albumart.mWidgetLayout;
    }

    protected Class<? extends BaseAppWidget> mWidget_class = AppWidget_4_1_no_albumart.class;

    /**
     * Same rules as the album art widget: a null song leaves the views unchanged, and a volume of
     * zero shows the muted icon.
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
        Intent clickIntent = new Intent(this, mWidget_class);
        clickIntent.setAction(BaseAppWidget.AppWidgetBroadcastAction.LAUNCH.value());
        clickIntent.putExtra("appWidgetIds", appWidgetIds);
        // Each button's intent has a distinct action, so the shared request code 0 still yields
        // separate PendingIntents. FLAG_UPDATE_CURRENT refreshes the id array each one carries.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Only the song text opens the app, since this layout has no cover view.
        remoteViews.setOnClickPendingIntent(R.id.song_area, pendingIntent);
        //=============================================================================================
        // PLAY / PAUSE
        Intent intent1 = new Intent(this, mWidget_class);
        intent1.setAction(BaseAppWidget.AppWidgetBroadcastAction.PLAY_PAUSE.value());
        intent1.putExtra("appWidgetIds", appWidgetIds);
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(this, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.play_button, pendingIntent1);

        // NEXT
        Intent intent2 = new Intent(this, mWidget_class);
        intent2.setAction(BaseAppWidget.AppWidgetBroadcastAction.NEXT.value());
        intent2.putExtra("appWidgetIds", appWidgetIds);
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(this, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.next_button, pendingIntent2);

        // PREVIOUS
        Intent intent3 = new Intent(this, mWidget_class);
        intent3.setAction(BaseAppWidget.AppWidgetBroadcastAction.PREVIOUS.value());
        intent3.putExtra("appWidgetIds", appWidgetIds);
        PendingIntent pendingIntent3 = PendingIntent.getBroadcast(this, 0, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.previous_button, pendingIntent3);

        // TOGGLE MUTE
        Intent intent5 = new Intent(this, mWidget_class);
        intent5.setAction(BaseAppWidget.AppWidgetBroadcastAction.MUTE.value());
        intent5.putExtra("appWidgetIds", appWidgetIds);
        PendingIntent pendingIntent5 = PendingIntent.getBroadcast(this, 0, intent5, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.mute_button, pendingIntent5);

        // STOP
        Intent intent6 = new Intent(this, mWidget_class);
        intent6.setAction(BaseAppWidget.AppWidgetBroadcastAction.STOP.value());
        intent6.putExtra("appWidgetIds", appWidgetIds);
        PendingIntent pendingIntent6 = PendingIntent.getBroadcast(this, 0, intent6, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.stop_button, pendingIntent6);

        return remoteViews;
    }

    @Override
    protected RemoteViews setDisconnected(RemoteViews remoteViews) {
        // Unlike the stopped and not-updating states, the play button icon is left as it was here.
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

    @Override
    protected RemoteViews setNotUpdating(RemoteViews remoteViews) {
        remoteViews.setTextViewText(R.id.song_info, getString(R.string.not_updating));
        remoteViews.setTextViewText(R.id.artist_info, getString(R.string.touch_to_update));
        remoteViews.setImageViewResource(R.id.mute_button, R.drawable.ic_audio_vol);
        remoteViews.setImageViewResource(R.id.play_button, R.drawable.ic_media_play);
        return remoteViews;
    }
}
