/*
 * Hands the grid a rows factory built from the application context and the binding intent.
 */
package net.mivevia.realtracker;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class TrackableWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TrackableWidgetViewsFactory(getApplicationContext(), intent);
    }
}
