/*
 * Robolectric tests that set up one widget and run its onUpdate. They follow the grid's adapter
 * intent to the service and build its factory. They then check each row's text and background
 * against the stored flags, and check that replaying a row's click flips its state.
 */
package net.mivevia.realtracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackableWidgetTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Read from the same array the provider uses, so positions match the rows.
     */
    private final String[] names = context.getResources().getStringArray(R.array.trackable_names);
    private GridView grid;
    private RemoteViewsService.RemoteViewsFactory factory;

    @Before
    public void createWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Creates a single instance and takes its only id.
        int id = shadowOf(manager).createWidgets(TrackableWidget.class, R.layout.trackable_widget, 1)[0];
        grid = (GridView) shadowOf(manager).getViewFor(id);
        // The launcher shows the widget in a host view, where onUpdate points it at the service.
        new AppWidgetHostView(context).addView(grid);
        shadowOf(manager).getAppWidgetProviderFor(id).onUpdate(context, manager, new int[] {id});
        // Proves onUpdate bound the grid to the service before the factory is built from that same
        // intent.
        Intent intent = ((RemoteViewsAdapter) grid.getAdapter()).getRemoteViewsServiceIntent();
        assertEquals(TrackableWidgetService.class.getName(), intent.getComponent().getClassName());
        factory = Robolectric.setupService(TrackableWidgetService.class).onGetViewFactory(intent);
        // Loads the rows before any getViewAt call.
        factory.onDataSetChanged();
    }

    /**
     * Inflates one row the way the grid host would, with the grid as parent; the collection-child
     * flag is what lets the row's fill-in response be set on it.
     */
    private Button row(int position) {
        RemoteViews views = factory.getViewAt(position);
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return (Button) views.apply(context, grid);
    }

    /**
     * The drawable resource the row's background came from.
     */
    private int background(int position) {
        return shadowOf(row(position).getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsEachTrackableWithTheBackgroundOfItsState() {
        assertEquals(names.length, factory.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], row(i).getText().toString());
            assertEquals(R.drawable.trackable_button_not_done_background, background(i));
        }
        SharedPreferences preferences = context.getSharedPreferences("trackable_results", 0);
        // commit writes at once, so the next onDataSetChanged sees it; only index 1 is set, so row
        // 0 stays not done and row 1 turns done.
        preferences.edit().putBoolean(names[1], true).commit();
        factory.onDataSetChanged();
        assertEquals(R.drawable.trackable_button_not_done_background, background(0));
        assertEquals(R.drawable.trackable_button_done_background, background(1));
        for (String name : names) {
            preferences.edit().putBoolean(name, true).commit();
        }
        factory.onDataSetChanged();
        for (int i = 0; i < names.length; i++) {
            assertEquals(R.drawable.trackable_button_all_done_background, background(i));
        }
        // A position one past the last row is expected to give a row with empty text.
        assertEquals("", row(names.length).getText().toString());
    }

    private void tap(int position) {
        Button button = row(position);
        // The fill-in intent the row holds for clicks, carrying its name and done extras.
        Intent fillIn = ((RemoteViews.RemoteResponse) button.getTag(com.android.internal.R.id.fillInIntent))
                .getLaunchOptions(button).first;
        Intent tap = new Intent(shadowOf((PendingIntent) grid.getTag()).getSavedIntent());
        // With flags 0, fillIn only sets fields the template lacks, so the template's action stays
        // and the row's extras are added.
        tap.fillIn(fillIn, 0);
        context.sendBroadcast(tap);
        // Runs the queued broadcast, so onReceive stores the flip before the rows reload.
        shadowOf(Looper.getMainLooper()).idle();
        factory.onDataSetChanged();
    }

    @Test
    public void tapFlipsTheTrackable() {
        tap(0);
        assertEquals(R.drawable.trackable_button_done_background, background(0));
        // The row rebuilt after the first tap carries done true, so this tap stores false.
        tap(0);
        assertEquals(R.drawable.trackable_button_not_done_background, background(0));
    }
}
