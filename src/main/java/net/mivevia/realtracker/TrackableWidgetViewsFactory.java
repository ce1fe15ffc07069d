package net.mivevia.realtracker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.List;

public class TrackableWidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private List<TrackableResult> trackableResults = new ArrayList<>();
    private Context context;
    private boolean allResultsComplete;
    private boolean allCompleteComputed = false;


    /**
     * The intent is ignored; only the context is kept for loading results and the package name.
     */
    TrackableWidgetViewsFactory(Context applicationContext, Intent intent){
        this.context = applicationContext;
    }

    @Override
    public void onCreate() {
        Log.d("TrackableWidgetRVFctry", "onCreate: ");
        // We do nothing for now
    }

    @Override
    public void onDataSetChanged() {
        Log.d("TrackableWidgetRVFctry", "onDataSetChanged: ");
        trackableResults = TrackableWidget.loadTrackableResults(context);
        allCompleteComputed = false;
    }

    @Override
    public void onDestroy() {
        Log.d("TrackableWidgetRVFctry", "onDestroy: ");
        // After this, any call that reads the list would throw, so the host must not use the
        // factory once destroyed.
        trackableResults = null;
    }

    @Override
    public int getCount() {
        int len = trackableResults.size();
        Log.d("TrackableWidgetRVFctry", "getCount: " + len);
        return len;
    }


    /**
     * Returns true for an empty list, and stops at the first incomplete result.
     */
    private boolean areAllTrackableResultsComplete(){
        Log.d("TrackableWidgetRVFctry", "areAllTrackableResultsComplete: ");
        for (TrackableResult tr : trackableResults) {
            if (!tr.isComplete()){
                return false;
            }
        }
        return true;
    }

    //Similar to getView of Adapter where instead of View
    //we return RemoteViews

    @Override
    public RemoteViews getViewAt(int position) {
        Log.d("TrackableWidgetRVFctry", "getViewAt: ");
        TrackableResult trResult;
        String trackableAbbreviatedName;
        boolean trackableDone;

        // An empty list also triggers a reload here, so a data set that is really empty is
        // reloaded on every call; the cached all-complete flag is not reset after this reload.
        if (trackableResults.size() == 0){
            trackableResults = TrackableWidget.loadTrackableResults(context);
        }

        // We construct a remote views item based on our widget item xml file, and set the
        // text based on the position.
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.trackable_button_layout);
        // The host can ask for a position past the list after the data shrank; an empty row from
        // the base layout is returned instead of throwing.
        if (position >= trackableResults.size()){
            Log.d("TrackableWidgetRVFctry", "getViewAt: Position is greater than temp trackable results size.");
            Log.d("TrackableWidgetRVFctry", "getViewAt: Temp Trackable results length is: " + trackableResults.size());
            return rv;
        }


        trResult = trackableResults.get(position);

        // A null entry still yields a blank row so the list keeps its count.
        if (trResult == null) {
            Log.d("TrackableWidgetRVFctry", "getViewAt: TrackableResult is null for some reason");
            return rv;
        }
        trackableAbbreviatedName = trResult.getAbbreviatedName();
        Log.d("TrackableWidgetRVFctry", "getViewAt: Getting view for trackable: " + trackableAbbreviatedName);
        rv.setTextViewText(R.id.trackable_button, trackableAbbreviatedName);

        // Find out if all trackables have been filled in so we can set the background properly
        if (!allCompleteComputed) {
            // Computed once per data set and cached, since every row needs it; onDataSetChanged
            // clears allCompleteComputed so a new load recomputes it.
            allResultsComplete = areAllTrackableResultsComplete();
            allCompleteComputed = true;
        }
        int backgroundID;
        trackableDone = trResult.isComplete();

        // The all-done background wins over each item's own state, so when every result is
        // complete all rows look the same.
        if (allResultsComplete){
            backgroundID = R.drawable.trackable_button_all_done_background;
        }
        else if (trackableDone){
            backgroundID = R.drawable.trackable_button_done_background;
        }
        else {
            backgroundID = R.drawable.trackable_button_not_done_background;
        }

        rv.setInt(R.id.trackable_button, "setBackgroundResource", backgroundID);

        // Set the fill-intent which will be used to fill-in the pending intent template
        // which is set on the collection view.
        // Make bundle here where we put data in bundle about what trackable we want to tap on.
        Bundle extras = new Bundle();
        // The name and done state travel as fill-in extras, which are merged into the pending
        // intent template set on the collection view.
        extras.putString(TrackableWidget.TRACKABLE_NAME_EXTRA, trackableAbbreviatedName);
        extras.putBoolean(TrackableWidget.TRACKABLE_DONE_EXTRA, trackableDone);

        Intent fillInIntent = new Intent();
        fillInIntent.setAction(TrackableWidget.TRACKABLE_CLICK_ACTION);
        fillInIntent.putExtras(extras);
        rv.setOnClickFillInIntent(R.id.trackable_button, fillInIntent);

        // Return the remote views object.
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        Log.d("TrackableWidgetRVFctry", "getLoadingView: ");
        // You can create a custom loading view (for instance when getViewAt() is slow.) If you
        // return null here, you will get the default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        Log.d("TrackableWidgetRVFctry", "getViewTypeCount: ");
        return 1;
    }

    @Override
    public long getItemId(int position) {
        Log.d("TrackableWidgetRVFctry", "getItemId: ");
        // Ids are just positions, so they stay stable only while the order of results does not
        // change between loads.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        Log.d("TrackableWidgetRVFctry", "hasStableIds: ");
        return true;
    }

}
