package com.ixlalor.opshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.opshelf.activities.MainActivity;
import com.ixlalor.opshelf.quickpage.QuickPage;
import com.ixlalor.opshelf.quickpage.QuickPageBroadcastReceiver;

import net.ixlalor.shelf.card.BlankStyle;
import net.ixlalor.shelf.card.Card;
import net.ixlalor.shelf.card.CardContract;
import net.ixlalor.shelf.card.CardManager;
import net.ixlalor.shelf.card.CustomStyle;
import net.ixlalor.shelf.card.ImageContentStyle;
import net.ixlalor.shelf.card.ListViewStyle;
import net.ixlalor.shelf.card.NotePanelStyle;
import net.ixlalor.shelf.card.TextContentStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Cards that another app posts through the card API: its boards on the quick page, updates,
 * deletes, actions, the provider's calls and codes, expiry, and the sports card. The app (ScoresApp)
 * holds no API key, so its posts take the provider's keyless path: stored at once, shown on the next
 * opening of the shelf; re-posts and deletes reach the open page at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class CardApiTest {
    static ActivityController<MainActivity> controller;

    static QuickPage page() {
        return (QuickPage) ((ShelfApplication) Phone.app()).getQuickPage();
    }

    static void start() {
        controller = Phone.launchPastOnboarding();
        ScoresApp.install();
    }

    /** Closes the shelf and opens it again from the launcher. */
    static void reopen() {
        controller.pause().stop().destroy();
        controller = Phone.launch();
    }

    static String screen() {
        return Screen.of(controller.get());
    }

    /** Waits out the provider's throttle: one operation of a channel's card tag in 5 s (wall clock). */
    static void later() throws InterruptedException {
        Thread.sleep(5100);
    }

    static Card.Action broadcast(String name) {
        return Card.Action.newBroadcast(new Intent("net.example.scores." + name)
                .setPackage(ScoresApp.PACKAGE)).setTitle(name);
    }

    static Card text(String title, String content) {
        TextContentStyle style = new TextContentStyle();
        style.content = content;
        Card.Builder builder = new Card.Builder(style);
        builder.mTitle = title;
        builder.mRefreshable = true;
        return new Card(builder);
    }

    static Bundle post(String token, Card card) {
        return ScoresApp.post(ScoresApp.register(token), token, 0, card);
    }

    /** The board on the page whose title (or text) reads title. */
    static View board(String title) {
        RecyclerView list = page().mToolView;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static List<String> broadcasts() {
        List<String> out = new ArrayList<>();
        for (Intent intent : shadowOf(Phone.app()).getBroadcastIntents()) {
            out.add(intent.getAction());
        }
        return out;
    }

    @Test
    public void postedCardsShowAsTheirStyleBoards() {
        start();
        assertEquals(0, post("text", text("Match report", "Two goals in the second half")).getInt("result_code"));

        ListViewStyle list = new ListViewStyle();
        for (String team : new String[]{"Arsenal 2", "Chelsea 1"}) {
            ListViewStyle.Item item = new ListViewStyle.Item();
            item.content = team;
            item.subtitle = "Full time";
            item.mIcon = ScoresApp.picture(0xff1565c0);
            list.items.add(item);
        }
        Card.Builder builder = new Card.Builder(list);
        builder.mTitle = "Results";
        assertEquals(0, post("list", new Card(builder)).getInt("result_code"));

        String[][] images = {{"SMALL", "", "Small photo"}, {"MEDIUM", "", "Middle photo"},
                {"HUGE", "Stadium", "Huge photo"}, {"HUGE", "", "Huge detail"}};
        for (String[] image : images) {
            ImageContentStyle style = new ImageContentStyle();
            style.imageStyle = ImageContentStyle.ImageStyle.valueOf(image[0]);
            style.subtitle = image[1];
            style.content = image[2] + " text";
            style.mImage = ScoresApp.picture(0xffef6c00);
            builder = new Card.Builder(style);
            builder.mTitle = image[2];
            assertEquals(0, post(image[2].replace(" ", ""), new Card(builder)).getInt("result_code"));
        }

        NotePanelStyle note = new NotePanelStyle();
        note.content = "Buy tickets";
        note.updateTime = "10:30";
        note.icon = ScoresApp.picture(0xff6a1b9a);
        note.reminderButton = note.new ActionButton(ScoresApp.picture(0xff6a1b9a), "Remind me", broadcast("REMIND"), 0xff6a1b9a);
        builder = new Card.Builder(note);
        builder.mTitle = "Tickets";
        assertEquals(0, post("note", new Card(builder)).getInt("result_code"));

        CustomStyle custom = new CustomStyle();
        custom.layoutResourceId = R.layout.shelf_board_text;
        custom.getResourcePool(R.id.text_content).put("text_content", "Live: 2-1");
        assertEquals(0, post("custom", new Card(new Card.Builder(custom))).getInt("result_code"));

        builder = new Card.Builder(new BlankStyle());
        builder.mTitle = "Fixtures";
        assertEquals(0, post("blank", new Card(builder)).getInt("result_code"));

        reopen();
        String screen = screen();
        assertTrue(screen, screen.contains("#item_title \"Match report\"")
                && screen.contains("#text_content \"Two goals in the second half\""));
        assertTrue(screen, screen.contains("#list_item_text \"Arsenal 2\"") && screen.contains("#list_item_text \"Chelsea 1\""));
        assertTrue(screen, screen.contains("#small_content \"Small photo text\""));
        assertTrue(screen, screen.contains("#middle_image_content \"Middle photo text\""));
        assertTrue(screen, screen.contains("#huge_image_subtitle \"Stadium\"")
                && screen.contains("#huge_image_simple_content \"Huge photo text\""));
        assertTrue(screen, screen.contains("#huge_image_detail_content \"Huge detail text\""));
        assertTrue(screen, screen.contains("#note_header_title \"Tickets\"") && screen.contains("#note_content \"Buy tickets\"")
                && screen.contains("#note_button_reminder \"Remind me\""));
        assertTrue(screen, screen.contains("#text_content \"Live: 2-1\""));
        assertTrue(screen, screen.contains("#item_title \"Fixtures\"") && screen.contains("#actions_tip"));
        assertEquals(9, Phone.rows("SELECT cardId FROM quickPage WHERE type=6").size());
    }

    @Test
    public void repostUpdatesBoardAndDeleteTakesItAway() throws Exception {
        start();
        Card report = text("Match report", "Two goals");
        report.refreshOnShow = true;
        assertEquals(0, post("text", report).getInt("result_code"));
        long listChannel = ScoresApp.register("list");
        assertEquals(0, ScoresApp.post(listChannel, "list", 0, text("Table", "Arsenal top")).getInt("result_code"));
        reopen();
        assertNotNull(board("Two goals"));
        // the user leaves the shelf and comes back: the app hears of both
        ScoresApp.HEARD.clear();
        controller.pause().stop();
        Phone.settle();
        assertEquals("[update text 0]", ScoresApp.HEARD.toString());
        controller.start().resume();
        Phone.settle();
        assertEquals("[update text 0, update text 0]", ScoresApp.HEARD.toString());

        later();
        Bundle update = ScoresApp.post(1, "text", 0, text("Match report", "Three goals"));
        assertEquals(0, update.getInt("result_code"));
        Phone.settle();
        assertNull(board("Two goals"));
        assertNotNull(board("Three goals"));

        board("Three goals").findViewById(R.id.refresh_button).performClick();
        Phone.settle();
        assertTrue(ScoresApp.HEARD.toString(), ScoresApp.HEARD.contains("update text 0"));

        // the board's remove option
        View card = board("Three goals");
        float[] at = center(card);
        touch(MotionEvent.ACTION_DOWN, at);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 50, TimeUnit.MILLISECONDS);
        touch(MotionEvent.ACTION_UP, at);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Phone.settle();
        option("Remove");
        assertNull(board("Match report"));
        assertTrue(ScoresApp.HEARD.toString(), ScoresApp.HEARD.contains("deleted text 0"));

        // the app deletes its card through the provider
        Phone.app().getContentResolver().delete(CardContract.Cards.buildCardUri(2), null, null);
        Phone.settle();
        assertNull(board("Table"));
        assertTrue(ScoresApp.HEARD.toString(), ScoresApp.HEARD.contains("deleted list 0"));
        assertEquals(0, Phone.rows("SELECT cardId FROM quickPage WHERE type=6").size());
    }

    static long downTime;

    static float[] center(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new float[]{at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    static void touch(int action, float[] at) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        controller.get().getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps the option of the card's options menu that reads text. */
    static void option(String text) {
        ViewGroup menu = (ViewGroup) page().mEditingHolder.options.mPopupWindow.getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (text.contentEquals(((TextView) menu.getChildAt(i)).getText())) {
                menu.getChildAt(i).performClick();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                Phone.settle();
                return;
            }
        }
        throw new AssertionError("no option " + text);
    }

    @Test
    public void tapsRunTheCardActions() {
        start();
        TextContentStyle style = new TextContentStyle();
        style.content = "Kick-off at 8";
        Card.Builder builder = new Card.Builder(style);
        builder.mTitle = "Tonight";
        builder.mPrimaryAction = Card.Action.newActivity(new Intent(ScoresApp.SHOW_MATCH).setComponent(ScoresApp.MATCH_ACTIVITY));
        builder.mPositiveAction = broadcast("WATCH");
        builder.mNegativeAction = Card.Action.newService(new Intent("net.example.scores.FOLLOW")
                .setPackage(ScoresApp.PACKAGE)).setTitle("Follow");
        builder.mShareTitle = "Share the match";
        builder.mShareAction = Card.Action.newActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Kick-off at 8"));
        post("tonight", new Card(builder));

        ListViewStyle list = new ListViewStyle();
        ListViewStyle.Item item = new ListViewStyle.Item();
        item.content = "Arsenal 2";
        item.subtitle = "Full time";
        item.mIcon = ScoresApp.picture(0xff1565c0);
        item.action = broadcast("ARSENAL");
        list.items.add(item);
        builder = new Card.Builder(list);
        builder.mTitle = "Results";
        post("list", new Card(builder));
        reopen();

        View tonight = board("Tonight");
        tonight.findViewById(R.id.content_holder).performClick();
        assertEquals(ScoresApp.MATCH_ACTIVITY, shadowOf(Phone.app()).getNextStartedActivity().getComponent());
        tonight.findViewById(R.id.button_positive).performClick();
        assertTrue(broadcasts().toString(), broadcasts().contains("net.example.scores.WATCH"));
        tonight.findViewById(R.id.button_negative).performClick();
        assertEquals("net.example.scores.FOLLOW", shadowOf(Phone.app()).getNextStartedService().getAction());
        tonight.findViewById(R.id.action_button_first).performClick();
        Intent chooser = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share the match", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        ListView rows = board("Results").findViewById(R.id.list_view);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue(broadcasts().toString(), broadcasts().contains("net.example.scores.ARSENAL"));
    }

    static Bundle call(String method, String key, Bundle extras) {
        return ScoresApp.call(method, key, extras);
    }

    @Test
    public void providerCallsAnswerWithTheirCodes() throws Exception {
        start();
        Bundle version = call("checkShelfVersion", "current", new Bundle());
        assertEquals(0, version.getInt("result_code"));
        assertEquals(301001, version.getInt("version"));
        Bundle atLeast = new Bundle();
        atLeast.putInt("version", 301001);
        assertTrue(call("checkShelfVersion", "atLeast", atLeast).getBoolean("is_supported"));
        atLeast.putInt("version", 400000);
        assertFalse(call("checkShelfVersion", "atLeast", atLeast).getBoolean("is_supported"));
        assertEquals(100, call("checkShelfVersion", "newest", new Bundle()).getInt("result_code"));

        long channel = ScoresApp.register("scores");
        assertEquals(0, ScoresApp.post(channel, "scores", 0, text("Match report", "Two goals")).getInt("result_code"));
        assertEquals(1100, ScoresApp.post(channel, "scores", 0, text("Match report", "Again")).getInt("result_code"));
        assertEquals(0, ScoresApp.post(channel, "scores", 1, text("Table", "Arsenal top")).getInt("result_code"));
        long other = ScoresApp.register("other");
        assertEquals(0, ScoresApp.post(other, "other", 0, text("Fixtures", "Saturday")).getInt("result_code"));
        long wrong = ScoresApp.register("wrong");
        assertEquals(700, ScoresApp.post(wrong, "wrong", 2, text("Other", "tag 2")).getInt("result_code"));
        Bundle noPackage = ScoresApp.extras(wrong, "wrong", 0);
        noPackage.remove("caller_package");
        assertEquals(700, call("check_card_posted", null, noPackage).getInt("result_code"));
        long keyed = ScoresApp.register("keyed");
        assertEquals(200, call("check_card_posted", "not-issued-key", ScoresApp.extras(keyed, "keyed", 0)).getInt("result_code"));
        // the library's own post: no key is refused at once, a key the shelf didn't issue by the shelf
        assertEquals(200, CardManager.getInstance(Phone.app()).post("", "keyed", 0, text("A", "b")).mCode);
        assertEquals(200, CardManager.getInstance(Phone.app()).post("not-issued-key", "keyed", 0, text("A", "b")).mCode);

        later();
        Bundle posted = call("check_card_posted", null, ScoresApp.extras(channel, "scores", 1));
        assertEquals(0, posted.getInt("result_code"));
        assertTrue(posted.getBoolean("card_posted"));
        Bundle card = call("get_card_by_channel_id_and_tag", null, ScoresApp.extras(channel, "scores", 0));
        assertTrue(card.getString("card_data"), card.getString("card_data").contains("\"title\":\"Match report\""));
        Bundle page = ScoresApp.extras(other, "other", 1);
        page.putInt("cards_page", 1);
        page.putInt("cards_per_page", 10);
        Bundle cards = call("get_card_by_channel_id", null, page);
        assertEquals(1, cards.getLong("card_count_get"));
        assertEquals("[0]", String.valueOf(cards.getSerializable("tag")));
        later();
        assertEquals(1, call("delete_card_by_channel_id_and_tag", null, ScoresApp.extras(channel, "scores", 1)).getInt("cards_deleted"));
        assertEquals(1, call("clear_card_by_channel_id", null, ScoresApp.extras(channel, "scores", 0)).getInt("cards_deleted"));
        assertEquals(1000, call("get_card_by_channel_id_and_tag", null, ScoresApp.extras(other, "other", 1)).getInt("result_code"));

        // images: written and read back through openFile; paths that climb out are refused
        Uri image = CardContract.CardImages.buildImageUri(channel, 0, 7);
        try (OutputStream out = Phone.app().getContentResolver().openOutputStream(image, "w")) {
            out.write(new byte[]{1, 2, 3});
        }
        try (InputStream in = Phone.app().getContentResolver().openInputStream(image)) {
            assertEquals(3, in.readAllBytes().length);
        }
        for (String path : new String[]{"card_image/a/../../../databases/card.db", "card_image/%2e%2e/x"}) {
            try {
                Phone.app().getContentResolver().openInputStream(Uri.parse("content://net.ixlalor.shelf.card/" + path));
                fail(path);
            } catch (SecurityException expected) {
                // refused
            }
        }

        // without the card permission the provider answers nothing
        shadowOf(Phone.app()).denyPermissions("net.ixlalor.shelf.permission.CARD");
        assertNull(call("checkShelfVersion", "current", new Bundle()));
    }

    @Test
    public void expiredCardIsDeletedWhenItsAlarmFires() throws Exception {
        start();
        TextContentStyle style = new TextContentStyle();
        style.content = "Tickets on sale";
        Card.Builder builder = new Card.Builder(style);
        builder.mTitle = "Sale";
        builder.mExpiresAt = System.currentTimeMillis() + 60_000;
        post("sale", new Card(builder));
        reopen();
        assertNotNull(board("Tickets on sale"));

        ShadowAlarmManager alarms = shadowOf(Phone.app().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm expiry = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && "SHELF_SET_CARD_EXPIRATION".equals(
                    shadowOf(alarm.operation).getSavedIntent().getAction())) {
                expiry = alarm;
            }
        }
        assertEquals(builder.mExpiresAt, expiry.getTriggerAtMs());
        expiry.operation.send();
        Phone.settle();
        assertNull(board("Tickets on sale"));
        assertTrue(ScoresApp.HEARD.toString(), ScoresApp.HEARD.contains("deleted sale 0"));
        assertEquals(0, Phone.app().getContentResolver().query(CardContract.Cards.CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void sportsCardNeedsTheShelfKeyAndItsActionAsksForTheApp() {
        TelephonyManager phone = Phone.app().getSystemService(TelephonyManager.class);
        shadowOf(phone).setSimOperator("40445");
        controller = Phone.launchPastOnboarding();
        // an Indian SIM keeps the sports switch on; with no key the channel isn't registered
        assertTrue(PreferenceManager.getDefaultSharedPreferences(Phone.app())
                .getBoolean(Phone.app().getString(R.string.pref_op_sports_card_key), false));
        assertEquals(0, Phone.app().getContentResolver().query(CardContract.Channels.CONTENT_URI, null,
                "token=?", new String[]{"OPSports"}, null).getCount());

        // the card's action, as the dummy card would send it
        Phone.app().sendBroadcast(new Intent(Phone.app(), QuickPageBroadcastReceiver.class)
                .setAction(QuickPageBroadcastReceiver.ACTION_CRICKET_CONFIRM_DOWNLOAD));
        Phone.settle();
        Intent dialog = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(3, dialog.getIntExtra("dialog_type", 0));
    }
}
