/*
 * Pairs the appwidget_4_1_no_albumart layout with AppWidgetService_4_1_no_albumart; BaseAppWidget
 * asks these overrides on each update or click broadcast and sends the results to that service.
 */
package com.jalrerix.foobar2000controller.common.appwidget;

import com.jalrerix.foobar2000controller.common.appwidget.service.AppWidgetService_4_1_no_albumart;
import com.jalrerix.foobar2000controller.common.appwidget.service.BaseAppWidgetService;
import com.jalrerix.foobar2000controllerpro.R;

public class AppWidget_4_1_no_albumart extends BaseAppWidget {

    /**
     * Static, so AppWidgetService_4_1_no_albumart can return this same id from its own
     * getWidgetLayout.
     */
    public static int mWidgetLayout = R.layout.appwidget_4_1_no_albumart;

    @Override
    protected int getWidgetLayout() {
        return mWidgetLayout;
    }

    @Override
    protected Class<? extends BaseAppWidgetService> getUpdaterService() {
        return AppWidgetService_4_1_no_albumart.class;
    }

    @Override
    protected Class<? extends BaseAppWidget> getWidgetType() {
        return this.getClass();
    }
}
