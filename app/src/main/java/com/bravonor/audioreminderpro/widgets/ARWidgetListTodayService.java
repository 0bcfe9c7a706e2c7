/*
 * Hands the widget's list a ReminderListFactory built from the application context and the adapter
 * intent, which carries the widget ID the factory uses for its count label.
 */
package com.bravonor.audioreminderpro.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.bravonor.audioreminderpro.widgets.adapter.ReminderListFactory;

public class ARWidgetListTodayService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        if (DebugConfig.flags.isEnabled()) {
            ReminderLogger.debug("init with intent:" + intent);
        }

        return (new ReminderListFactory(this.getApplicationContext(), intent));
    }
}
