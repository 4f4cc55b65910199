package com.ixlalor.opshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetHost;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.ixlalor.opshelf.database.ShelfContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetHost;
import org.robolectric.shadows.ShadowBinder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The app's provider (authority com.ixlalor.opshelf) as the app's own code calls it. */
@RunWith(RobolectricTestRunner.class)
public class ShelfProviderTest {
    static final Uri CARDS = ShelfContract.QuickPage.CONTENT_URI;
    static final Uri DAYS = Uri.parse("content://com.ixlalor.opshelf/day_statistic");

    static ContentResolver cr() {
        return Phone.app().getContentResolver();
    }

    /** The cards in shelf.db as position:type, top to bottom. */
    static String cards() {
        return String.join(" ", Phone.rows("SELECT card_position||':'||type AS c FROM quickPage ORDER BY card_position, _id"))
                .replace("c=", "");
    }

    static Bundle extras(String key, int value, String key2, int value2) {
        Bundle b = new Bundle();
        b.putInt(key, value);
        b.putInt(key2, value2);
        return b;
    }

    /** Cards: the defaults seeded at start, then added, moved, resized and removed as ShelfDBWriter does. */
    @Test
    public void addMoveResizeRemoveCards() {
        Phone.launchPastOnboarding();
        assertEquals("0:101 1:15 2:7 3:9 4:4 5:102", cards());

        // add a note card at position 2: open the gap, then insert
        cr().call(CARDS, "update_quickpage_item_id_for_insert", null, extras("item_id", 2, "", 0));
        ContentValues note = new ContentValues();
        note.put("type", 4);
        note.put("size", 1);
        note.put("card_position", 2);
        int id = Integer.parseInt(cr().insert(CARDS, note).getLastPathSegment());
        assertEquals("0:101 1:15 2:4 3:7 4:9 5:4 6:102", cards());

        cr().call(CARDS, "move_quickpage_item_id", null, extras("item_from", 2, "item_to", 4));
        ContentValues size = new ContentValues();
        size.put("size", 3);
        assertEquals(1, cr().update(ShelfContract.QuickPage.getContentUri(id), size, null, null));
        assertEquals("0:101 1:15 2:7 3:9 4:4 5:4 6:102", cards());
        assertEquals("card_position=4,size=3", Phone.rows("SELECT card_position, size FROM quickPage WHERE _id=?", "" + id).get(0));

        // remove it again: the row by its id, then close the gap
        assertEquals(1, cr().delete(ShelfContract.QuickPage.getContentUri(id), null, null));
        cr().call(CARDS, "update_quickpage_item_id_for_remove", null, extras("item_id", 4, "", 0));
        assertEquals("0:101 1:15 2:7 3:9 4:4 5:102", cards());

        // a bulk insert whose second row can't be stored (its _id is taken) stores none
        ContentValues taken = new ContentValues(note);
        taken.put("_id", Integer.parseInt(Phone.rows("SELECT _id FROM quickPage").get(0).substring(4)));
        assertEquals(0, cr().bulkInsert(CARDS, new ContentValues[]{note, taken}));
        assertEquals("0:101 1:15 2:7 3:9 4:4 5:102", cards());
    }

    /** Daily steps as the step counter and a restore write them, read back by day. */
    @Test
    public void stepsAndStatistics() {
        Phone.launchPastOnboarding();
        Uri steps = ShelfContract.StepStore.StepData.getContentUri();
        cr().delete(steps, null, null);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - 86_400_000L));
        assertEquals(2, cr().bulkInsert(steps, new ContentValues[]{day(yesterday, 4000), day(today, 1200)}));
        assertNull(cr().insert(steps, day(today, 99)));  // one row a day: the first stays

        assertEquals(Arrays.asList(yesterday + "=4000", today + "=1200"), days());
        // an update through a statistic view writes the step table
        ContentValues more = new ContentValues();
        more.put("step", 2500);
        assertEquals(1, cr().update(DAYS, more, "date=?", new String[]{today}));
        assertEquals("step=2500", Phone.rows("SELECT step FROM step_data WHERE date=?", today).get(0));

        String rowId = Phone.rows("SELECT _id FROM step_data WHERE date=?", yesterday).get(0).substring(4);
        assertEquals(1, cr().delete(Uri.withAppendedPath(steps, rowId), null, null));
        assertEquals(Arrays.asList(today + "=2500"), days());
    }

    static ContentValues day(String date, int step) {
        ContentValues v = new ContentValues();
        v.put("date", date);
        v.put("step", step);
        return v;
    }

    /** The day statistic view: date=amount, by date. */
    static List<String> days() {
        List<String> out = new ArrayList<>();
        try (Cursor c = cr().query(DAYS, new String[]{"date", "amount"}, null, null, "date ASC")) {
            while (c.moveToNext()) {
                out.add(c.getString(0) + "=" + c.getInt(1));
            }
        }
        return out;
    }

    /** The position calls serve the app itself only: not another uid, not without the permission. */
    @Test
    public void callsOnlyForTheAppItself() {
        Phone.launchPastOnboarding();
        Bundle removeFirst = extras("item_id", 0, "", 0);
        ShadowBinder.setCallingUid(Process.myUid() + 1);
        cr().call(CARDS, "update_quickpage_item_id_for_remove", null, removeFirst);
        ShadowBinder.setCallingUid(Process.myUid());
        shadowOf(Phone.app()).denyPermissions("com.ixlalor.opshelf.permission.PROVIDER");
        cr().call(CARDS, "update_quickpage_item_id_for_remove", null, removeFirst);
        assertTrue(cards().startsWith("0:101 1:15"));

        shadowOf(Phone.app()).grantPermissions("com.ixlalor.opshelf.permission.PROVIDER");
        cr().call(CARDS, "update_quickpage_item_id_for_remove", null, removeFirst);
        assertTrue(cards().startsWith("0:101 0:15"));
    }

    /** The phone's widget service, holding ids for the app's widget host. */
    @Implements(AppWidgetHost.class)
    public static class HostIds extends ShadowAppWidgetHost {
        static int[] held = new int[0];
        static final List<Integer> deleted = new ArrayList<>();

        @Implementation
        protected int[] getAppWidgetIds() {
            return held;
        }

        @Implementation
        protected void deleteAppWidgetId(int id) {
            deleted.add(id);
        }
    }

    /** Each load of the page frees the widget ids that no widget card uses (remove_ghost_widgets). */
    @Test
    @Config(shadows = HostIds.class)
    public void ghostWidgetsFreedOnStart() {
        WidgetApps.installClock();
        Phone.launchPastOnboarding().pause().stop().destroy();
        ContentValues clock = new ContentValues();
        clock.put("type", 2);
        clock.put("widgetId", 5);
        clock.put("component", WidgetApps.CLOCK.flattenToString());
        clock.put("card_position", 6);
        cr().insert(CARDS, clock);
        HostIds.held = new int[]{5, 9};
        HostIds.deleted.clear();
        Phone.launch();
        assertEquals(Arrays.asList(9), HostIds.deleted);
    }
}
