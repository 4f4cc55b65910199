/*
 * Robolectric tests that drive the quick page's app-widget flow as a user would, on a fixed 411 x
 * 891 dp screen. Setup installs the clock and to-do providers, allows binding, makes the widget
 * host hand out id 7 next, and launches the main activity. Each test opens the widget picker
 * through the settings screen and clicks a cell. It then checks the card on the main screen, found
 * by its upper-case title, and the type=2 rows of the quickPage table. started pulls the activity
 * the app launched off the application's queue and builds it. Phone.settle follows each action so
 * posted work finishes before the asserts.
 */
package com.ixlalor.opshelf;

import static com.ixlalor.opshelf.Screen.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.garberex.appcompat.dialog.panel.COUIBottomSheetDialog;
import com.garberex.appcompat.widget.toolbar.COUIToolbar;
import com.ixlalor.opshelf.activities.MainActivity;
import com.ixlalor.opshelf.activities.TransparentActivity;
import com.ixlalor.opshelf.database.ShelfContract;
import com.ixlalor.opshelf.quickpage.view.settings.QuickPageSettingsActivity;
import com.ixlalor.opshelf.quickpage.widget.WidgetCell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** App widgets on the quick page: pick, bind, configure, show, remove, restore. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class WidgetsTest {
    /**
     * Expected quickPage row for the clock: widget id 7 from the host's allocation and the
     * component in ComponentName's flattened form.
     */
    private static final String CLOCK_ROW = "type=2,widgetId=7,component=org.example.clock/org.example.clock.ClockWidget";
    /**
     * Replaced in restoreOnRestart when the activity is destroyed and launched again.
     */
    private ActivityController<MainActivity> app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void start() {
        WidgetApps.installClock();
        WidgetApps.installTodo();
        widgets = shadowOf(AppWidgetManager.getInstance(Phone.app()));
        // Binding succeeds without asking the user; bindPermission switches it off to reach the
        // refusal path.
        widgets.setAllowedToBindAppWidgets(true);
        // The host the application owns allocates 7, which is the id every default-path assert
        // expects.
        shadowOf(((ShelfApplication) Phone.app()).getAppWidgetHost()).setAppWidgetIdToAllocate(7);
        app = Phone.launchPastOnboarding();
    }

    @Test
    public void widgetList() {
        // One short widget (40 dp), one far too tall (500 dp) and one note widget, so the picker's
        // filtering and ordering are exercised against the two from setup.
        WidgetApps.install(new ComponentName("cn.ledongli.ldl", "cn.ledongli.ldl.StepWidget"), "Steps", "Step count", null, 110, 40);
        WidgetApps.install(new ComponentName("org.example.wall", "org.example.wall.PosterWidget"), "Wall", "Poster", null, 110, 500);
        WidgetApps.install(new ComponentName("com.ixlalor.note", "com.ixlalor.note.ui.QuickNoteWidgetProvider"), "Notes", "Quick note", null, 110, 110);
        View sheet = openPicker();
        assertEquals("Add widget", ((COUIToolbar) sheet.findViewById(R.id.quick_page_widget_item_picker_toolbar))
                .getTitle().toString());
        View picker = sheet.findViewById(R.id.quick_page_widget_item_picker);
        assertNotNull(picker);
        // too tall (8 rows) and note widgets are left out; the step app goes first, then by app name
        assertEquals(Arrays.asList("Steps", "Step count", "Clock", "World clock", "Todo", "Todo list"), texts(picker));
        // The preview comes from the previewImage that WidgetApps.install sets.
        assertNotNull(((ImageView) cell(picker, "World clock").findViewById(R.id.widget_preview)).getDrawable());
    }

    @Test
    public void addWidget() {
        cell(openPicker(), "World clock").performClick();
        Phone.settle();
        AppWidgetHostView card = card("WORLD CLOCK");
        assertEquals(7, card.getAppWidgetId());
        // The widget service, not only the card, must map id 7 to the clock provider.
        assertEquals(WidgetApps.CLOCK, AppWidgetManager.getInstance(Phone.app()).getAppWidgetInfo(7).provider);
        assertEquals(Arrays.asList(CLOCK_ROW), widgetRows());
    }

    /** A widget with a configure activity is added when it answers OK, not when it is backed out of. */
    @Test
    public void configureWidget() {
        // Cancel comes first, then OK. Both rounds expect id 7 and only one row at the end, so a
        // cancelled configure must leave no card and no row behind.
        for (int answer : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            cell(openPicker(), "Todo list").performClick();
            Phone.settle();
            // The configure step runs through a TransparentActivity, which starts the app's
            // configure activity for a result.
            TransparentActivity bridge = started(TransparentActivity.class);
            ShadowActivity.IntentForResult setup = shadowOf(bridge).getNextStartedActivityForResult();
            assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, setup.intent.getAction());
            assertEquals(WidgetApps.TODO_SETUP, setup.intent.getComponent());
            assertEquals(7, setup.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
            // Delivers the user's answer to the bridge as the configure activity's result,
            // carrying the widget id back.
            shadowOf(bridge).receiveResult(setup.intent, answer, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
            Phone.settle();
            // The bridge finishes whether the answer was OK or cancelled.
            assertTrue(bridge.isFinishing());
        }
        assertEquals(7, card("TODO LIST").getAppWidgetId());
        assertEquals(Arrays.asList("type=2,widgetId=7,component=org.example.todo/org.example.todo.TodoWidget"), widgetRows());
    }

    /**
     * Bind refused: no card. The bind dialog (TransparentActivity type 7, as WidgetPanel.bindItem
     * starts it) asks the system; the user's yes adds the card. It is started here by its intent:
     * Robolectric's widget service records a refused bind as bound, so the pick can't reach it.
     */
    @Test
    public void bindPermission() {
        widgets.setAllowedToBindAppWidgets(false);
        cell(openPicker(), "World clock").performClick();
        Phone.settle();
        // With binding refused, no row is written for the pick.
        assertEquals(0, widgetRows().size());

        // Id 8 differs from the host's 7, so the card and row can only come from this bind result.
        Intent ask = new Intent(Phone.app(), TransparentActivity.class).putExtra("dialog_type", 7)
                .putExtra("dialog_bind_widget_component", WidgetApps.CLOCK).putExtra("dialog_bind_widget_id", 8);
        TransparentActivity bridge = Robolectric.buildActivity(TransparentActivity.class, ask).setup().get();
        ShadowActivity.IntentForResult bind = shadowOf(bridge).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, bind.intent.getAction());
        assertEquals(WidgetApps.CLOCK, bind.intent.getParcelableExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER));
        // Stands in for the system's binding after consent, before the result arrives, so the
        // provider lookup for id 8 succeeds.
        widgets.bindAppWidgetId(8, WidgetApps.CLOCK); // the user allowed it: the system binds
        shadowOf(bridge).receiveResult(bind.intent, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 8));
        Phone.settle();
        assertEquals(8, card("WORLD CLOCK").getAppWidgetId());
        assertEquals(Arrays.asList(CLOCK_ROW.replace("widgetId=7", "widgetId=8")), widgetRows());
    }

    @Test
    public void restoreOnRestart() {
        cell(openPicker(), "World clock").performClick();
        Phone.settle();
        // A full teardown and a fresh launch mean the card must be rebuilt from the stored row,
        // not from the old views.
        app.pause().stop().destroy();
        app = Phone.launch();
        assertEquals(7, card("WORLD CLOCK").getAppWidgetId());
        assertEquals(Arrays.asList(CLOCK_ROW), widgetRows());
    }

    @Test
    public void removeWidget() {
        cell(openPicker(), "World clock").performClick();
        Phone.settle();
        View card = card("WORLD CLOCK");
        longPress(card);
        // The long press opens a popup window on the application, and its content view holds the
        // Remove item.
        View remove = find(shadowOf(Phone.app()).getLatestPopupWindow().getContentView(), "Remove");
        assertNotNull(remove);
        remove.performClick();
        Phone.settle();
        assertEquals(null, findCard("WORLD CLOCK"));
        assertEquals(0, widgetRows().size());
    }

    @Test
    public void externalRemoval() {
        cell(openPicker(), "World clock").performClick();
        Phone.settle();
        // An outside removal request naming widget 7 and the clock's flattened component, written
        // through the app's own content provider.
        ContentValues request = new ContentValues();
        request.put("operationType", 1);
        request.put("widgetId", 7);
        request.put("component", WidgetApps.CLOCK.flattenToString());
        request.put("profileId", -1);
        Phone.app().getContentResolver().insert(ShelfContract.ExternalWidget.CONTENT_URI, request);
        Phone.settle();
        assertEquals(null, findCard("WORLD CLOCK"));
        assertEquals(0, widgetRows().size());
        // The request row is consumed once handled, leaving the externalWidget table empty.
        assertEquals(0, Phone.rows("SELECT _id FROM externalWidget").size());
    }

    // ---- the user's hands

    private static List<String> widgetRows() {
        // Type 2 rows are the widget entries; other quick page items are ignored.
        return Phone.rows("SELECT type,widgetId,component FROM quickPage WHERE type=2");
    }

    /** Settings (the header's gear) → "Add widget": the picker sheet. */
    private View openPicker() {
        // the shelf entry turned on earlier: the settings show their widget group
        PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putBoolean("quick_page_shelf_entry", true).commit();
        // img_setting is the header's gear.
        app.get().findViewById(R.id.img_setting).performClick();
        QuickPageSettingsActivity settings = started(QuickPageSettingsActivity.class);
        View row = find(settings.getWindow().getDecorView(), "Add widget");
        assertNotNull("no Add widget\n" + Screen.of(settings), row);
        // The label found is often a child TextView; climbing to the first clickable ancestor
        // reaches the row that handles the click.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Phone.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The picker must be a showing bottom sheet; its decor view is the root searched for cells
        // and the toolbar.
        assertTrue(dialog instanceof COUIBottomSheetDialog && dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T started(Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(Phone.app()).getNextStartedActivity();
            assertNotNull("not started: " + type.getSimpleName(), intent);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Phone.settle();
        return activity;
    }

    private AppWidgetHostView card(String title) {
        AppWidgetHostView card = findCard(title);
        assertNotNull("no card " + title + "\n" + Screen.of(app.get()), card);
        return card;
    }

    /** The widget view of the card under the title. */
    private AppWidgetHostView findCard(String title) {
        View v = find(app.get().getWindow().getDecorView(), title);
        while (v != null && !(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        List<View> hosts = new ArrayList<>();
        collect(v, AppWidgetHostView.class, hosts);
        return hosts.isEmpty() ? null : (AppWidgetHostView) hosts.get(0);
    }

    /**
     * Presses at the view's centre in window coordinates, for example a 400 x 200 view at (0, 100)
     * gives (200, 200). The events go to the decor view as real touches would. Idling past the
     * long-press timeout lets the long click fire before the up event; the later idle runs what it
     * posted, such as the popup.
     */
    private void longPress(View view) {
        View root = app.get().getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(root, MotionEvent.ACTION_DOWN, x, y, down);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 50, TimeUnit.MILLISECONDS);
        touch(root, MotionEvent.ACTION_UP, x, y, down);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Phone.settle();
    }

    private static void touch(View root, int action, float x, float y, long down) {
        // Both events share the down time, so they form one gesture; meta state 0 means no
        // modifier keys.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Climbs from the label's view to its WidgetCell, the view the picker's click listener is on.
     */
    private static WidgetCell cell(View sheet, String label) {
        View v = find(sheet, label);
        assertNotNull("no widget " + label + " in " + texts(sheet), v);
        while (!(v instanceof WidgetCell)) {
            v = (View) v.getParent();
        }
        return (WidgetCell) v;
    }

    /**
     * Depth-first and parent before children, so the first match in the list is the outermost one,
     * earliest in tree order.
     */
    private static void collect(View v, Class<?> type, List<View> out) {
        if (type.isInstance(v)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    /**
     * Only shown, non-empty texts in tree order, which is the order widgetList compares against:
     * app name, then widget label.
     */
    private static List<String> texts(View v) {
        List<View> views = new ArrayList<>();
        collect(v, TextView.class, views);
        List<String> out = new ArrayList<>();
        for (View t : views) {
            if (t.isShown() && ((TextView) t).getText().length() > 0) {
                out.add(((TextView) t).getText().toString());
            }
        }
        return out;
    }
}
