package com.ixlalor.opshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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

import static org.robolectric.Shadows.shadowOf;

/** The app's provider (authority com.ixlalor.opshelf) as the app's own code calls it. */
@RunWith(RobolectricTestRunner.class)
public class ShelfProviderTest {
    static final Uri CARDS = ShelfContract.QuickPage.CONTENT_URI;

    static ContentResolver cr() {
        return Phone.app().getContentResolver();
    }

    static String cards() {
        return String.join(" ", Phone.rows("SELECT type, size FROM quickPage ORDER BY card_position"))
                .replace("type=", "").replace(",size=", "/");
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
        assertEquals("101/0 15/0 7/2 9/0 4/0 102/0", cards());

        // add a note card at position 2: open the gap, then insert
        cr().call(CARDS, "update_quickpage_item_id_for_insert", null, extras("item_id", 2, "", 0));
        ContentValues note = new ContentValues();
        note.put("type", 4);
        note.put("size", 1);
        note.put("card_position", 2);
        int id = Integer.parseInt(cr().insert(CARDS, note).getLastPathSegment());
        assertEquals("101/0 15/0 4/1 7/2 9/0 4/0 102/0", cards());

        cr().call(CARDS, "move_quickpage_item_id", null, extras("item_from", 2, "item_to", 4));
        ContentValues size = new ContentValues();
        size.put("size", 3);
        assertEquals(1, cr().update(ShelfContract.QuickPage.getContentUri(id), size, null, null));
        assertEquals("101/0 15/0 7/2 9/0 4/3 4/0 102/0", cards());
        try (Cursor c = cr().query(CARDS, new String[]{"card_position"}, "_id=?", new String[]{"" + id}, null)) {
            c.moveToFirst();
            assertEquals(4, c.getInt(0));
        }

        // remove it again: the row by its id, then close the gap
        assertEquals(1, cr().delete(ShelfContract.QuickPage.getContentUri(id), null, null));
        cr().call(CARDS, "update_quickpage_item_id_for_remove", null, extras("item_id", 4, "", 0));
        assertEquals("101/0 15/0 7/2 9/0 4/0 102/0", cards());
        assertEquals("0 1 2 3 4 5", String.join(" ", Phone.rows("SELECT card_position FROM quickPage ORDER BY card_position"))
                .replace("card_position=", ""));
    }

    /** Daily steps as the step counter and a restore write them, read back by day and by month. */
    @Test
    public void stepsAndStatistics() {
        Phone.launchPastOnboarding();
        Uri steps = ShelfContract.StepStore.StepData.getContentUri();
        cr().delete(steps, null, null);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - 86_400_000L));
        assertEquals(2, cr().bulkInsert(steps, new ContentValues[]{day(yesterday, 4000), day(today, 1200)}));
        assertNull(cr().insert(steps, day(today, 99)));  // one row a day: the first stays

        Uri days = Uri.parse("content://com.ixlalor.opshelf/day_statistic");
        assertEquals(Arrays.asList(yesterday + "=4000", today + "=1200"), read(days, "date"));
        // an update through a statistic view writes the step table
        ContentValues more = new ContentValues();
        more.put("step", 2500);
        assertEquals(1, cr().update(days, more, "date=?", new String[]{today}));
        assertEquals("step=2500", Phone.rows("SELECT step FROM step_data WHERE date=?", today).get(0));
        List<String> months = read(Uri.parse("content://com.ixlalor.opshelf/month_statistic"), "start_date");
        assertEquals(today.substring(0, 8) + "01=" + (today.endsWith("-01") ? 2500 : 6500), months.get(months.size() - 1));

        String rowId = Phone.rows("SELECT _id FROM step_data WHERE date=?", yesterday).get(0).substring(4);
        assertEquals(1, cr().delete(Uri.withAppendedPath(steps, rowId), null, null));
        assertEquals(Arrays.asList(today + "=2500"), read(days, "date"));
    }

    static ContentValues day(String date, int step) {
        ContentValues v = new ContentValues();
        v.put("date", date);
        v.put("step", step);
        return v;
    }

    static List<String> read(Uri uri, String key) {
        List<String> out = new ArrayList<>();
        try (Cursor c = cr().query(uri, null, null, null, key + " ASC")) {
            while (c.moveToNext()) {
                out.add(c.getString(c.getColumnIndexOrThrow(key)) + "=" + c.getInt(c.getColumnIndexOrThrow("amount")));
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
        assertEquals("card_position=0", Phone.rows("SELECT card_position FROM quickPage WHERE type=101").get(0));
        assertEquals("card_position=5", Phone.rows("SELECT card_position FROM quickPage WHERE type=102").get(0));

        shadowOf(Phone.app()).grantPermissions("com.ixlalor.opshelf.permission.PROVIDER");
        cr().call(CARDS, "update_quickpage_item_id_for_remove", null, removeFirst);
        assertEquals("card_position=4", Phone.rows("SELECT card_position FROM quickPage WHERE type=102").get(0));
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
