/*
 * Drives the shelf the way another app would, through static helpers: start() opens the shelf past
 * onboarding and installs ScoresApp, post() posts a card on tag 0 of the channel registered for a
 * token, reopen() rebuilds the activity so stored posts appear, and board() finds a posted card's
 * view on the quick page by its text. start(), reopen() and touch() share the static controller,
 * so a test sets it before using them. The provider throttles each channel's tag for 5 s, so
 * repeated operations on one tag are separated by later(), except where the refusal is what the
 * test checks.
 */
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
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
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
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Cards that another app posts through the card API: its boards on the quick page, updates,
 * deletes, actions, the provider's calls and codes, expiry, and the sports card. The app (ScoresApp)
 * holds no API key, so its posts take the provider's keyless path: stored at once, shown on the next
 * opening of the shelf; re-posts and deletes reach the open page at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class CardApiTest {
    /**
     * reopen() replaces it, so read it again after a reopen rather than keeping the old activity.
     */
    static ActivityController<MainActivity> controller;

    static QuickPage page() {
        // Taken from the application, so it needs no controller.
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

    /** Waits out the provider's throttle: one operation of a channel's card tag in 5 s (wall clock). */
    static void later() throws InterruptedException {
        // 100 ms past the 5 s, using a real sleep because the throttle reads the wall clock, which
        // Robolectric's paused looper does not advance.
        Thread.sleep(5100);
    }

    static Card.Action broadcast(String name) {
        // setPackage sends the broadcast only to ScoresApp; for example broadcast("WATCH") sends
        // net.example.scores.WATCH titled WATCH.
        return Card.Action.newBroadcast(new Intent("net.example.scores." + name)
                .setPackage(ScoresApp.PACKAGE)).setTitle(name);
    }

    static Card text(String title, String content) {
        TextContentStyle style = new TextContentStyle();
        style.content = content;
        Card.Builder builder = new Card.Builder(style);
        builder.mTitle = title;
        // Refreshable gives the board the refresh button that
        // repostUpdatesBoardAndDeleteTakesItAway taps.
        builder.mRefreshable = true;
        return new Card(builder);
    }

    static Bundle post(String token, Card card) {
        // Registers the token's channel and posts on its tag 0; tests give each post its own token
        // so no two posts share a channel tag within the throttle window.
        return ScoresApp.post(ScoresApp.register(token), token, 0, card);
    }

    /** The board on the page whose title (or text) reads title. */
    static View board(String title) {
        // Only the list's attached children are searched, so a board scrolled off screen reads as
        // absent; the class's 4000dp-tall screen qualifier lets all the boards in these tests be
        // laid out at once.
        RecyclerView list = page().mToolView;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static boolean hasText(View view, String text) {
        // contentEquals compares the whole text, so a view whose text merely contains title does
        // not match.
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

    static String broadcasts() {
        // Joins the actions of every broadcast sent so far, with spaces, for contains checks and
        // failure messages.
        return shadowOf(Phone.app()).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.joining(" "));
    }

    static ListViewStyle.Item row(String content, Card.Action action) {
        ListViewStyle.Item item = new ListViewStyle.Item();
        item.content = content;
        item.subtitle = "Full time";
        // Every row gets the same subtitle and a solid-colour icon, so a row with null content
        // still has something to show.
        item.mIcon = ScoresApp.picture(0xff1565c0);
        item.action = action;
        return item;
    }

    static Card card(Card.Style style, String title) {
        Card.Builder builder = new Card.Builder(style);
        builder.mTitle = title;
        return new Card(builder);
    }

    @Test
    public void postedCardsShowAsTheirStyleBoards() {
        // another app's card receiver that declares no meta-data (no board name, no icon)
        ResolveInfo bare = new ResolveInfo();
        bare.activityInfo = new ActivityInfo();
        bare.activityInfo.packageName = "net.example.bare";
        bare.activityInfo.name = "net.example.bare.CardReceiver";
        // Registered before start() so that, when the shelf looks for card receivers, it also
        // meets one with no meta-data and must still post and show cards.
        shadowOf(Phone.app().getPackageManager()).addResolveInfoForIntent(new Intent("net.ixlalor.shelf.action.CARD_UPDATE"), bare);
        start();
        assertEquals(0, code(post("text", text("Match report", "Two goals"))));
        ListViewStyle list = new ListViewStyle();
        list.items.add(row("Arsenal 2", null));
        list.items.add(row("Chelsea 1", null));
        // An icon but null content; its height is checked at the end against the one-line item
        // height.
        list.items.add(row(null, null)); // an icon row without text
        assertEquals(0, code(post("list", card(list, "Results"))));
        // Each entry is {image style, subtitle, content prefix}, and the prefix is also the card's
        // title and token; for example {"HUGE", "Stadium", "Huge"} posts "Huge photo" with
        // subtitle Stadium, expected as huge_image_subtitle and huge_image_simple_content, while
        // the HUGE entry with an empty subtitle shows as huge_image_detail_content.
        String[][] images = {{"SMALL", "", "Small"}, {"MEDIUM", "", "Middle"}, {"HUGE", "Stadium", "Huge"}, {"HUGE", "", "Detail"}};
        for (String[] image : images) {
            ImageContentStyle style = new ImageContentStyle();
            style.imageStyle = ImageContentStyle.ImageStyle.valueOf(image[0]);
            style.subtitle = image[1];
            style.content = image[2] + " photo";
            style.mImage = ScoresApp.picture(0xffef6c00);
            assertEquals(0, code(post(image[2], card(style, image[2]))));
        }
        NotePanelStyle note = new NotePanelStyle();
        note.content = "Buy tickets";
        note.updateTime = "10:30";
        note.icon = ScoresApp.picture(0xff6a1b9a);
        // ActionButton is an inner class, so it is built through the note instance.
        note.reminderButton = note.new ActionButton(note.icon, "Remind me", broadcast("REMIND"), 0xff6a1b9a);
        assertEquals(0, code(post("note", card(note, "Tickets"))));
        CustomStyle custom = new CustomStyle();
        custom.layoutResourceId = R.layout.shelf_board_text;
        // The resource pool is keyed by view id, and the layout's text_content view is expected to
        // read Live: 2-1 on the page.
        custom.getResourcePool(R.id.text_content).put("text_content", "Live: 2-1");
        assertEquals(0, code(post("custom", card(custom, null))));
        assertEquals(0, code(post("blank", card(new BlankStyle(), "Fixtures"))));

        reopen();
        String screen = Screen.of(controller.get());
        for (String shown : new String[]{"#item_title \"Match report\"", "#text_content \"Two goals\"",
                "#item_title \"Results\"", "#list_item_text \"Arsenal 2\"", "#list_item_text \"Chelsea 1\"",
                "#small_content \"Small photo\"", "#middle_image_content \"Middle photo\"",
                "#huge_image_subtitle \"Stadium\"", "#huge_image_simple_content \"Huge photo\"",
                "#huge_image_detail_content \"Detail photo\"", "#note_header_title \"Tickets\"",
                "#note_content \"Buy tickets\"", "#note_button_reminder \"Remind me\"",
                "#text_content \"Live: 2-1\"", "#item_title \"Fixtures\"", "#actions_tip"}) {
            assertTrue(shown + " in\n" + screen, screen.contains(shown));
        }
        // Nine posts went through: text, list, four images, note, custom and blank, each stored as
        // a quickPage row of type 6.
        assertEquals(9, Phone.rows("SELECT cardId FROM quickPage WHERE type=6").size());
        ListView rows = board("Results").findViewById(R.id.list_view);
        assertEquals(Phone.app().getResources().getDimensionPixelSize(R.dimen.oneplus_contorl_list_item_height_one_line2),
                rows.getChildAt(2).getHeight());
    }

    /** The first opening after onboarding builds the page without the enter animation. */
    @Test
    public void waitingCardShowsOnFirstOpeningAfterOnboarding() {
        // ScoresApp is installed and posts before the shelf has ever opened, so the card is
        // already waiting at the first launch.
        ScoresApp.install();
        assertEquals(0, code(post("text", text("Match report", "Two goals"))));
        controller = Phone.launchPastOnboarding();
        assertNotNull(board("Two goals"));
    }

    @Test
    public void repostUpdatesBoardAndDeleteTakesItAway() throws Exception {
        start();
        Card report = text("Match report", "Two goals");
        // With refreshOnShow set, the HEARD checks below expect one update of tag 0 when the shelf
        // stops and another when it resumes.
        report.refreshOnShow = true;
        assertEquals(0, code(post("text", report)));
        assertEquals(0, code(post("list", text("Table", "Arsenal top"))));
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
        // Posts straight to channel 1, which the first registration, for "text", received; card_id
        // 1 shows the repost replaced that card rather than adding one.
        Bundle repost = ScoresApp.post(1, "text", 0, text("Match report", "Three goals"));
        assertEquals(0, code(repost));
        assertEquals(1, repost.getLong("card_id"));
        Phone.settle();
        assertNull(board("Two goals"));
        assertNotNull(board("Three goals"));
        ScoresApp.HEARD.clear();
        board("Three goals").findViewById(R.id.refresh_button).performClick();
        Phone.settle();
        assertEquals("[update text 0]", ScoresApp.HEARD.toString());

        // the board's remove option, from a long press
        float[] at = center(board("Three goals"));
        // Holds the press past the long-press timeout by advancing the main looper's clock, then
        // releases at the same point, which opens the board's options menu.
        touch(MotionEvent.ACTION_DOWN, at);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 50, TimeUnit.MILLISECONDS);
        touch(MotionEvent.ACTION_UP, at);
        option("Remove");
        assertNull(board("Match report"));
        assertEquals("[update text 0, deleted text 0]", ScoresApp.HEARD.toString());

        // the app deletes its card through the provider
        Phone.app().getContentResolver().delete(CardContract.Cards.buildCardUri(2), null, null);
        Phone.settle();
        assertNull(board("Table"));
        assertEquals("[update text 0, deleted text 0, deleted list 0]", ScoresApp.HEARD.toString());
        assertEquals(0, Phone.rows("SELECT cardId FROM quickPage WHERE type=6").size());
    }

    /**
     * Set on ACTION_DOWN and reused by the following events so they form one gesture.
     */
    static long downTime;

    static float[] center(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Window coordinates, matching events dispatched to the decor view; a 300x100 view at (30,
        // 500) gives (180, 550).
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
        // Lets the menu's popup open before reading it; each child of its content view is cast to
        // a TextView.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Phone.settle();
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
        // The primary action on the content, the positive and negative buttons, the share action
        // and the app's own buttons each go to a different kind of target, checked one by one
        // below.
        builder.mPrimaryAction = Card.Action.newActivity(new Intent(ScoresApp.SHOW_MATCH).setComponent(ScoresApp.MATCH_ACTIVITY));
        builder.mPositiveAction = broadcast("WATCH");
        builder.mNegativeAction = Card.Action.newService(new Intent("net.example.scores.FOLLOW")
                .setPackage(ScoresApp.PACKAGE)).setTitle("Follow");
        builder.mShareTitle = "Share the match";
        builder.mShareAction = Card.Action.newActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Kick-off at 8"));
        // share, refresh and two buttons of the app's own: four entries for the bar's slots
        builder.mRefreshable = true;
        builder.mActionList = new ArrayList<>();
        for (String name : new String[]{"Stats", "Lineups"}) {
            Card.Builder.ActionButton button = builder.new ActionButton();
            button.icon = ScoresApp.picture(0xff00838f);
            button.text = name;
            button.action = broadcast(name.toUpperCase());
            builder.mActionList.add(button);
        }
        post("tonight", new Card(builder));

        ListViewStyle list = new ListViewStyle();
        list.items.add(row("Arsenal 2", broadcast("ARSENAL")));
        post("list", card(list, "Results"));
        reopen();

        View tonight = board("Tonight");
        // getNextStartedActivity consumes the queue, so the content tap is checked before the
        // share tap adds the chooser.
        tonight.findViewById(R.id.content_holder).performClick();
        assertEquals(ScoresApp.MATCH_ACTIVITY, shadowOf(Phone.app()).getNextStartedActivity().getComponent());
        tonight.findViewById(R.id.button_positive).performClick();
        assertTrue(broadcasts(), broadcasts().contains("net.example.scores.WATCH"));
        tonight.findViewById(R.id.button_negative).performClick();
        assertEquals("net.example.scores.FOLLOW", shadowOf(Phone.app()).getNextStartedService().getAction());
        // The first bar slot holds the share entry: it wraps the ACTION_SEND intent in a chooser
        // titled with mShareTitle.
        tonight.findViewById(R.id.action_button_first).performClick();
        Intent chooser = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share the match", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        ListView rows = board("Results").findViewById(R.id.list_view);
        // The row's broadcast fires on an item click of the ListView, not a click on the row view.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue(broadcasts(), broadcasts().contains("net.example.scores.ARSENAL"));
    }

    static int code(Bundle answer) {
        return answer.getInt("result_code");
    }

    static Bundle call(String method, String key, long channel, String token, int tag) {
        // Builds the channel, token and tag extras and calls method with key as its argument, e.g.
        // call("check_card_posted", null, scores, "scores", 1).
        return ScoresApp.call(method, key, ScoresApp.extras(channel, token, tag));
    }

    @Test
    public void providerCallsAnswerWithTheirCodes() throws Exception {
        start();
        // The current version is 301001; atLeast reports is_supported for 301001 but not for
        // 400000, and an unknown or null argument gets code 100.
        Bundle version = ScoresApp.call("checkShelfVersion", "current", new Bundle());
        assertEquals(0, code(version));
        assertEquals(301001, version.getInt("version"));
        Bundle atLeast = new Bundle();
        atLeast.putInt("version", 301001);
        assertTrue(ScoresApp.call("checkShelfVersion", "atLeast", atLeast).getBoolean("is_supported"));
        atLeast.putInt("version", 400000);
        assertFalse(ScoresApp.call("checkShelfVersion", "atLeast", atLeast).getBoolean("is_supported"));
        assertEquals(100, code(ScoresApp.call("checkShelfVersion", "newest", new Bundle())));
        assertEquals(100, code(ScoresApp.call("checkShelfVersion", null, new Bundle())));

        long scores = ScoresApp.register("scores");
        assertEquals(0, code(ScoresApp.post(scores, "scores", 0, text("Match report", "Two goals"))));
        // A second post on scores' tag 0 within the throttle window gets 1100, while tag 1 of the
        // same channel and tag 0 of another channel still get 0.
        assertEquals(1100, code(ScoresApp.post(scores, "scores", 0, text("Match report", "Again"))));
        assertEquals(0, code(ScoresApp.post(scores, "scores", 1, text("Table", "Arsenal top"))));
        long other = ScoresApp.register("other");
        assertEquals(0, code(ScoresApp.post(other, "other", 0, text("Fixtures", "Saturday"))));
        long wrong = ScoresApp.register("wrong");
        // Tag 2 is refused with 700, and so is a call whose extras lack caller_package.
        assertEquals(700, code(ScoresApp.post(wrong, "wrong", 2, text("Other", "tag 2"))));
        Bundle noPackage = ScoresApp.extras(wrong, "wrong", 0);
        noPackage.remove("caller_package");
        assertEquals(700, code(ScoresApp.call("check_card_posted", null, noPackage)));
        long keyed = ScoresApp.register("keyed");
        // A key the shelf did not issue gets 200, whether sent to the provider or through
        // CardManager, since ApiKeyHelper.isValid accepts only the shelf's own key.
        assertEquals(200, code(call("check_card_posted", "not-issued-key", keyed, "keyed", 0)));
        // the library's own post: no key is refused at once, a key the shelf didn't issue by the shelf
        assertEquals(200, CardManager.getInstance(Phone.app()).post("", "keyed", 0, text("A", "b")).mCode);
        assertEquals(200, CardManager.getInstance(Phone.app()).post("not-issued-key", "keyed", 0, text("A", "b")).mCode);

        // Waits out the posts above before reading tags 0 and 1 of scores.
        later();
        assertTrue(call("check_card_posted", null, scores, "scores", 1).getBoolean("card_posted"));
        String data = call("get_card_by_channel_id_and_tag", null, scores, "scores", 0).getString("card_data");
        assertTrue(data, data.contains("\"title\":\"Match report\""));
        Bundle page = ScoresApp.extras(other, "other", 1);
        page.putInt("cards_page", 1);
        page.putInt("cards_per_page", 10);
        Bundle cards = ScoresApp.call("get_card_by_channel_id", null, page);
        assertEquals(1, cards.getLong("card_count_get"));
        assertEquals("[0]", String.valueOf(cards.getSerializable("tag")));
        // Waits again before deleting from tag 1, which the check above already used in this
        // window.
        later();
        assertEquals(1, call("delete_card_by_channel_id_and_tag", null, scores, "scores", 1).getInt("cards_deleted"));
        assertEquals(1, call("clear_card_by_channel_id", null, scores, "scores", 0).getInt("cards_deleted"));
        // Nothing was posted on tag 1 of other in this test, so the get answers 1000.
        assertEquals(1000, code(call("get_card_by_channel_id_and_tag", null, other, "other", 1)));

        // images: written and read back through openFile; paths that climb out are refused
        Uri image = CardContract.CardImages.buildImageUri(scores, 0, 7);
        // Written with mode w and read back whole: 3 bytes in, 3 bytes out.
        try (OutputStream out = Phone.app().getContentResolver().openOutputStream(image, "w")) {
            out.write(new byte[]{1, 2, 3});
        }
        try (InputStream in = Phone.app().getContentResolver().openInputStream(image)) {
            assertEquals(3, in.readAllBytes().length);
        }
        // Both paths try to climb out of card_image, one with literal .. segments and one
        // percent-encoded; each must throw SecurityException.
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
        // With the card permission denied, the call returns null instead of a bundle.
        assertNull(ScoresApp.call("checkShelfVersion", "current", new Bundle()));
    }

    @Test
    public void expiredCardIsDeletedWhenItsAlarmFires() throws Exception {
        start();
        Card sale = text("Sale", "Tickets on sale");
        // Expires one minute from now by the wall clock, and the alarm's trigger time must equal
        // it exactly.
        sale.expiresAt = System.currentTimeMillis() + 60_000;
        post("sale", sale);
        reopen();
        assertNotNull(board("Tickets on sale"));

        ShadowAlarmManager alarms = shadowOf(Phone.app().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm expiry = null;
        // Picks the alarm whose PendingIntent carries the expiry action, skipping any other alarm
        // the shelf has set.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && "SHELF_SET_CARD_EXPIRATION".equals(
                    shadowOf(alarm.operation).getSavedIntent().getAction())) {
                expiry = alarm;
            }
        }
        assertEquals(sale.expiresAt, expiry.getTriggerAtMs());
        // Fires the alarm's PendingIntent directly instead of moving the clock forward a minute.
        expiry.operation.send();
        Phone.settle();
        assertNull(board("Tickets on sale"));
        assertTrue(ScoresApp.HEARD.toString(), ScoresApp.HEARD.contains("deleted sale 0"));
        // The provider's card table is empty afterwards, not just the page.
        assertEquals(0, Phone.app().getContentResolver().query(CardContract.Cards.CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void sportsCardNeedsTheShelfKeyAndItsActionAsksForTheApp() {
        TelephonyManager phone = Phone.app().getSystemService(TelephonyManager.class);
        // Set before the launch, so the shelf reads this SIM operator while it starts.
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
        // The receiver answers by starting an activity whose dialog_type extra is 3.
        assertEquals(3, dialog.getIntExtra("dialog_type", 0));
    }
}
