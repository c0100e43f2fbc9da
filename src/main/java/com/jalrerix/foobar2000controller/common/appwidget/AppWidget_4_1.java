/*
 * Ties the appwidget_4_1 layout to AppWidgetService_4_1; BaseAppWidget asks these overrides on
 * every update or click broadcast and passes their answers to that service.
 */
package com.jalrerix.foobar2000controller.common.appwidget;

import com.jalrerix.foobar2000controller.common.appwidget.service.AppWidgetService_4_1;
import com.jalrerix.foobar2000controller.common.appwidget.service.BaseAppWidgetService;
import com.jalrerix.foobar2000controllerpro.R;

public class AppWidget_4_1 extends BaseAppWidget {

    /**
     * Static, so AppWidgetService_4_1 returns the same id without an instance.
     */
    public static int mWidgetLayout = R.layout.appwidget_4_1;

    @Override
    protected int getWidgetLayout() {
        return mWidgetLayout;
    }

    @Override
    protected Class<? extends BaseAppWidgetService> getUpdaterService() {
        return AppWidgetService_4_1.class;
    }

    @Override
    protected Class<? extends BaseAppWidget> getWidgetType() {
        return this.getClass();
    }
}
