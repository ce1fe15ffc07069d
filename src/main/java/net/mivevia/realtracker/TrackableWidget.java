/*
 * App widget provider that keeps one done flag per trackable in private shared preferences and
 * shows the trackables in a grid fed by a remote views service. onUpdate points every widget
 * instance at that service and gives the grid one click template. A tapped row sends a broadcast
 * back here, carrying the row's name and shown state. onReceive stores the opposite state and
 * tells all instances to reload their grid data.
 */
package net.mivevia.realtracker;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

public class TrackableWidget extends AppWidgetProvider {

    public static final String TRACKABLE_CLICK_ACTION = "net.mivevia.realtracker.TRACKABLE_CLICK";
    public static final String TRACKABLE_NAME_EXTRA = "trackable_name";
    public static final String TRACKABLE_DONE_EXTRA = "trackable_done";

    // Each trackable's complete state is kept here under its name.
    private static SharedPreferences getPreferences(Context context){
        return context.getSharedPreferences("trackable_results", Context.MODE_PRIVATE);
    }

    /**
     * Builds one result per name in the trackable_names array, in array order; a name with no
     * stored flag counts as not done.
     */
    static List<TrackableResult> loadTrackableResults(Context context){
        List<TrackableResult> results = new ArrayList<>();
        for (String name : context.getResources().getStringArray(R.array.trackable_names)) {
            results.add(new TrackableResult(name, getPreferences(context).getBoolean(name, false)));
        }
        return results;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Request code 0 and FLAG_UPDATE_CURRENT make every update reuse one PendingIntent, shared
        // by all widget instances.
        Intent clickIntent = new Intent(context, TrackableWidget.class).setAction(TRACKABLE_CLICK_ACTION);
        // Mutable, so that each row's fill-in extras are merged into it.
        PendingIntent clickTemplate = PendingIntent.getBroadcast(context, 0, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.trackable_widget);
            // The grid's rows come from the service, not from this layout.
            views.setRemoteAdapter(R.id.trackable_grid, new Intent(context, TrackableWidgetService.class));
            views.setPendingIntentTemplate(R.id.trackable_grid, clickTemplate);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcasts, including the system update broadcast that leads to onUpdate, go to
        // the base class unchanged.
        if (!TRACKABLE_CLICK_ACTION.equals(intent.getAction())) {
            super.onReceive(context, intent);
            return;
        }
        // A tap flips the trackable, then the rows are loaded again.
        getPreferences(context).edit().putBoolean(intent.getStringExtra(TRACKABLE_NAME_EXTRA),
                !intent.getBooleanExtra(TRACKABLE_DONE_EXTRA, false)).apply();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Reloads the grid in every instance of this provider, not only the one tapped.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(
                new ComponentName(context, TrackableWidget.class)), R.id.trackable_grid);
    }
}
