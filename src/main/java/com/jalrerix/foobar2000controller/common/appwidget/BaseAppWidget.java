/*
 * Receives widget broadcasts and turns each recognised action into an Intent for the subclass's
 * updater service, while recording in preferences whether the widget is enabled and updating.
 * onUpdate and onReceive ask the three abstract getters for the service class, provider class and
 * layout, then funnel through sendAction, which attaches ids, layout and type and starts the
 * service. Playback taps first mark the widget as updating; a launch tap opens MainActivity unless
 * updating had been stopped, then asks for a refresh. State that must outlive one broadcast is
 * kept in the widgetEnabled and stoped_updating preferences.
 */
package com.jalrerix.foobar2000controller.common.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalrerix.foobar2000controller.common.activity.Preferences;
import com.jalrerix.foobar2000controller.common.appwidget.service.BaseAppWidgetService;
import com.jalrerix.foobar2000controllerpro.MainActivity;

/**
 * Base widget class.
 * Extend this class to create custom widget
 */
public abstract class BaseAppWidget extends AppWidgetProvider {

    /**
     * Values are Intent action strings: the first three are the platform's appwidget actions, the
     * rest belong to this app, and WIDGET_TYPE and WIDGET_LAYOUT also serve as extra keys in
     * sendAction.
     */
    public static enum AppWidgetBroadcastAction {

        APPWIDGET_DISABLED("android.appwidget.action.APPWIDGET_DISABLED"),
        APPWIDGET_DELETED("android.appwidget.action.APPWIDGET_DELETED"),
        APPWIDGET_UPDATE("android.appwidget.action.APPWIDGET_UPDATE"),
        PLAY_PAUSE("PlayOrPause"),
        NEXT("StartNext"),
        PREVIOUS("StartPrevious"),
        MUTE("VolumeMuteToggle"),
        NEXT_RANDOM("StartRandom"),
        PLAYBACK_ORDER("PlaybackOrder"),
        STOP("Stop"),

        CHECK_INFO("CHECK_INFO"),
        REFRESH("REFRESH"),
        FIRST_UPDATE("FIRST_UPDATE"),
        LAUNCH("LAUNCH"),
        STOP_UPDATING("STOP_UPDATING"),
        CANCEL_ALL_EVENTS("CANCEL_ALL_EVENTS"),
        WIDGET_TYPE("WIDGET_TYPE"),
        WIDGET_LAYOUT("WIDGET_LAYOUT");
        private String value;

        private AppWidgetBroadcastAction(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }

        /**
         * An overload taking a String, not Enum.equals(Object), so X.equals(action) compares the
         * action text; a null action yields false instead of throwing.
         */
        public boolean equals(String string) {
            return string == null ? false : value.equals(string);
        }
    }

    /**
     * Filled from the abstract getters in onUpdate and onReceive; sendAction calls the getters
     * again instead of reading these fields.
     */
    protected Class<? extends BaseAppWidgetService> mUpdaterService;
    protected Class<? extends BaseAppWidget> mWidgetType;
    protected int mWidgetLayout;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        mUpdaterService = getUpdaterService();
        mWidgetLayout = getWidgetLayout();
        mWidgetType = getWidgetType();
        Intent intent = new Intent(context, mUpdaterService);
        sendAction(intent, context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Lets AppWidgetProvider route the platform actions to onUpdate, onDeleted and onDisabled
        // before the custom actions are matched; the custom ones pass through it untouched.
        super.onReceive(context, intent);
        Bundle extras = intent.getExtras();
        // Broadcasts without extras stop here; the click intents built by the services shown all
        // carry appWidgetIds, so they get through.
        if (extras != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisAppWidget = new ComponentName(context.getPackageName(),
                    getWidgetType().getName());
            // Ids of every placed instance of this provider class, not only those in the intent;
            // sendAction later overwrites the copied appWidgetIds extra with this list.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
            String action = intent.getAction();
            mUpdaterService = getUpdaterService();
            mWidgetType = getWidgetType();
            Intent updater_intent = new Intent(context, mUpdaterService);
            updater_intent.putExtras(extras);
            // For the standard update action this branch runs onUpdate through update with the
            // manager's full id list, after any dispatch super.onReceive already made.
            if (AppWidgetBroadcastAction.APPWIDGET_UPDATE.equals(action)) {
                update(context, appWidgetManager, appWidgetIds);
            } else if (AppWidgetBroadcastAction.PLAY_PAUSE.equals(action)) {
                onPlaybackAction(updater_intent, context, appWidgetIds, AppWidgetBroadcastAction.PLAY_PAUSE);
            } else if (AppWidgetBroadcastAction.NEXT.equals(action)) {
                onPlaybackAction(updater_intent, context, appWidgetIds, AppWidgetBroadcastAction.NEXT);
            } else if (AppWidgetBroadcastAction.PREVIOUS.equals(action)) {
                onPlaybackAction(updater_intent, context, appWidgetIds, AppWidgetBroadcastAction.PREVIOUS);
            } else if (AppWidgetBroadcastAction.NEXT_RANDOM.equals(action)) {
                onPlaybackAction(updater_intent, context, appWidgetIds, AppWidgetBroadcastAction.NEXT_RANDOM);
            } else if (AppWidgetBroadcastAction.MUTE.equals(action)) {
                onPlaybackAction(updater_intent, context, appWidgetIds, AppWidgetBroadcastAction.MUTE);
            } else if (AppWidgetBroadcastAction.STOP.equals(action)) {
                onPlaybackAction(updater_intent, context, appWidgetIds, AppWidgetBroadcastAction.STOP);
            } else if (AppWidgetBroadcastAction.CHECK_INFO.equals(action)) {
                onCheckInfo(updater_intent, context, appWidgetIds);
            } else if (AppWidgetBroadcastAction.LAUNCH.equals(action)) {
                onLaunch(updater_intent, context, appWidgetIds);
            } else if (AppWidgetBroadcastAction.STOP_UPDATING.equals(action)) {
                onStopedUpdating(updater_intent, context, appWidgetIds);
            } else if (AppWidgetBroadcastAction.REFRESH.equals(action)) {
                onRefresh(updater_intent, context, appWidgetIds);
            }
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last instance of this provider is removed; records the widget as disabled
        // before the framework finishes.
        Preferences.putBooleanPreference("widgetEnabled", false, context);
        super.onDisabled(context);
    }

    /**
     * An empty id array skips the preference writes but still starts the service through onUpdate.
     */
    protected void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (appWidgetIds.length > 0) {
            setWidgetIsUpdating(context);
        }
        this.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Each playback tap resets the updating flags first, so a press after updating was stopped
     * resumes it; the service gets the enum's string, e.g. PLAY_PAUSE arrives as PlayOrPause.
     */
    private void onPlaybackAction(Intent intent, Context context, int[] appWidgetIds, AppWidgetBroadcastAction action) {
        setWidgetIsUpdating(context);

        intent.setAction(action.value());
        sendAction(intent, context, appWidgetIds);
    }

    protected void onCheckInfo(Intent intent, Context context, int[] appWidgetIds) {
        intent.setAction(AppWidgetBroadcastAction.CHECK_INFO.value());
        sendAction(intent, context, appWidgetIds);
    }

    protected void onRefresh(Intent intent, Context context, int[] appWidgetIds) {
        intent.setAction(AppWidgetBroadcastAction.REFRESH.value());
        sendAction(intent, context, appWidgetIds);
    }

    /**
     * Reads stoped_updating before clearing it: if updating had been stopped, the first tap only
     * resumes and refreshes without opening the app, and a later tap opens MainActivity.
     */
    protected void onLaunch(Intent intent, Context context, int[] appWidgetIds) {
        Preferences.putBooleanPreference("widgetEnabled", true, context);
        boolean stoped_updating = Preferences.getBooleanPreference("stoped_updating", context);
        if (!stoped_updating) {
            //Launch the app
            Intent intent_launch = new Intent(context, MainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver context,
            // which has no task of its own.
            intent_launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent_launch);
        }
        Preferences.putBooleanPreference("stoped_updating", false, context);
        this.onRefresh(intent, context, appWidgetIds);
    }

    protected void onStopedUpdating(Intent intent, Context context, int[] appWidgetIds) {
        intent.putExtra("appWidgetIds", appWidgetIds);
        intent.setAction(AppWidgetBroadcastAction.STOP_UPDATING.value());
        sendAction(intent, context, appWidgetIds);
    }

    /**
     * Common exit for every action: the service gets the ids, the layout resource and the provider
     * class, the Class going in as a Serializable extra.
     */
    private void sendAction(Intent intent, Context context, int[] appWidgetIds) {
        intent.putExtra("appWidgetIds", appWidgetIds);
        intent.putExtra(AppWidgetBroadcastAction.WIDGET_LAYOUT.value(), getWidgetLayout());
        intent.putExtra(AppWidgetBroadcastAction.WIDGET_TYPE.value(), getWidgetType());
        context.startService(intent);
    }

    private void setWidgetIsUpdating(Context context) {
        Preferences.putBooleanPreference("widgetEnabled", true, context);
        Preferences.putBooleanPreference("stoped_updating", false, context);
    }

    /**
     * Subclasses supply the service to start, the provider class whose ids are looked up, and the
     * layout resource id; each is queried on every broadcast.
     */
    protected abstract Class<? extends BaseAppWidgetService> getUpdaterService();

    protected abstract Class<? extends BaseAppWidget> getWidgetType();

    protected abstract int getWidgetLayout();
}
