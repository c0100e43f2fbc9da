/*
 * Pairs the appwidget_lockcreen layout with AppWidgetService_lockscreen; BaseAppWidget reads these
 * overrides on each update or click broadcast and hands them to that service.
 */
package com.jalrerix.foobar2000controller.common.appwidget;

import com.jalrerix.foobar2000controller.common.appwidget.service.AppWidgetService_lockscreen;
import com.jalrerix.foobar2000controller.common.appwidget.service.BaseAppWidgetService;
import com.jalrerix.foobar2000controllerpro.R;

public class AppWidget_lockscreen extends BaseAppWidget {
    public static int mWidgetLayout = R.layout.appwidget_lockcreen;

    @Override
    protected int getWidgetLayout() {
        return mWidgetLayout;
    }

    @Override
    protected Class<? extends BaseAppWidgetService> getUpdaterService() {
        return AppWidgetService_lockscreen.class;
    }

    @Override
    protected Class<? extends BaseAppWidget> getWidgetType() {
        // The runtime class names the provider component whose placed widget ids
        // BaseAppWidget.onReceive looks up.
        return this.getClass();
    }
}
