/*
 * Runs the quick page's music card under Robolectric, with the MediaSessions shadows, so that the
 * app's media browser helper reaches the installed music app's session. Every test calls start(),
 * which launches past onboarding and accepts the music prompt. card() looks up the current holder
 * on each call, because binding the card again replaces it. Phone.waitUntil waits out the
 * asynchronous loads: the browser connection, the web API, Picasso images and the Palette colour.
 * Tests cover the card without the app, now playing with its art, like and unlike, opening the
 * album, network loss and return, web recommendations, and resizing through the long-press menu.
 */
package com.ixlalor.opshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.opshelf.activities.MainActivity;
import com.ixlalor.opshelf.quickpage.QuickPage;
import com.ixlalor.opshelf.quickpage.spotify.SpotifyItem;
import com.ixlalor.opshelf.quickpage.spotify.SpotifyViewHolder;
import com.ixlalor.opshelf.quickpage.spotify.mediabrowser.SpotifyMediaBrowserHelper;
import com.ixlalor.opshelf.quickpage.spotify.model.SpotifyRecommendation;
import com.spotify.music.MusicBrowserService;
import com.spotify.music.MusicWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The music card (type 17): the music app's media browser, now playing, like, web recommendations. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaSessions.Session.class, MediaSessions.Controller.class, MediaSessions.Controls.class})
public class MusicTest {
    // Kept as a controller so that showAgain can drive the lifecycle and option can reach the
    // window.
    private ActivityController<MainActivity> main;

    @Test
    public void withoutTheAppTheCardOffersToGetIt() {
        start();
        // Waits for the web recommendations, then shows the page again before the recommendation
        // card is checked.
        Phone.waitUntil(() -> item().getMAPIRecommendations() != null);
        showAgain();
        assertEquals(View.VISIBLE, card().mRecommendationCard.getVisibility());

        // The get-app button starts a market: view intent whose id query parameter is the music
        // package.
        card().mGetSpotifyBT.performClick();
        Intent store = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        assertEquals(MusicApp.PACKAGE, store.getData().getQueryParameter("id"));
        assertEquals("adjust_campaign=com.ixlalor.opshelf&adjust_tracker=ADJUST_TRACKER_TOKEN"
                + "&utm_source=adjust_preinstall", store.getData().getQueryParameter("referrer"));
    }

    @Test
    public void connectsToTheAppAndShowsWhatIsPlaying() {
        MusicApp.install();
        start();
        // Waits for three things together: the album name bound, the card background colour
        // computed, and three list images filled.
        Phone.waitUntil(() -> "Morning Songs".equals(text(card().m4xnCard, R.id.spotify_album_name))
                && item().getMRecommendationCardBg() != null && images(card().mRecyclerView).size() == 3);
        assertEquals(View.VISIBLE, card().m4xnCard.getVisibility());
        assertEquals("The Early Birds", text(card().m4xnCard, R.id.spotify_album_description));
        assertEquals(View.VISIBLE, card().m4xnCard.findViewById(R.id.spotify_playing_icon).getVisibility());
        assertEquals(View.VISIBLE, card().m4xnCard.findViewById(R.id.spotify_like_icon).getVisibility());
        // the browsable child's items, their art through Picasso
        List<Object> tags = new ArrayList<>();
        for (ImageView image : images(card().mRecyclerView)) {
            tags.add(image.getTag());
        }
        // Each image's tag is the media id of one browsable item, in the order they are listed.
        assertEquals("[spotify:album:morning, spotify:playlist:focus, spotify:album:night]", tags.toString());
        // Checks the top-left pixel Picasso delivered for the second item.
        assertEquals(0xFF80D090, pixel(images(card().mRecyclerView).get(1)));
        // the card takes its colour from the album art (F0D060) through Palette
        int bg = card().contentHolder.getCardBackgroundColor().getDefaultColor();
        assertEquals(bg, (int) item().getMRecommendationCardBg());
        assertTrue(Integer.toHexString(bg), near(bg, 0xF0D060));
    }

    @Test
    public void likeOpenAndNetworkLoss() {
        MusicBrowserService music = MusicApp.install();
        start();
        Phone.waitUntil(() -> "Morning Songs".equals(text(card().m4xnCard, R.id.spotify_album_name)));
        // Liking sends a custom action through MediaSessions.Controls; the icon's tag then turns
        // into the REMOVE_FROM_COLLECTION action.
        like().performClick();
        Phone.waitUntil(() -> like().getTag() != null
                && "REMOVE_FROM_COLLECTION".equals(((PlaybackStateCompat.CustomAction) like().getTag()).getAction()));
        // The music service records what was liked in mLiked.
        assertTrue(music.mLiked.contains("spotify:album:morning"));
        // A second tap sends the removing action, which empties mLiked again.
        like().performClick();
        Phone.waitUntil(() -> music.mLiked.isEmpty());

        card().m4xnCard.performClick();
        // Tapping the now-playing card opens the playing media id in the music package.
        Intent open = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("spotify:album:morning", open.getDataString());
        assertEquals(MusicApp.PACKAGE, open.getPackage());

        // the network goes: the no-internet card, the browser disconnected; it comes back: reconnected
        ConnectivityManager cm = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkInfo info = cm.getActiveNetworkInfo();
        // The shadow's network info is cleared, and each registered NetworkCallback is told of the
        // loss by hand.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        Phone.settle();
        assertEquals(View.VISIBLE, card().mNoInternetCard.getVisibility());
        // Losing the network must also disconnect the media browser helper.
        assertFalse(browser().isConnected(Phone.app()));

        // The same network info and Network object are restored, so the card sees the network it
        // lost come back.
        shadowOf(cm).setActiveNetworkInfo(info);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        // Done when the helper has reconnected and the now-playing card is visible again.
        Phone.waitUntil(() -> browser().isConnected(Phone.app()) && card().m4xnCard.getVisibility() == View.VISIBLE);
    }

    @Test
    public void recommendationsComeFromTheWebApi() {
        start();
        Phone.waitUntil(() -> item().getMAPIRecommendations() != null);
        List<String> titles = new ArrayList<>();
        // Each recommendation becomes title|media id and is compared, in order, with columns 0 and
        // 2 of the served rows.
        for (SpotifyRecommendation r : item().getMAPIRecommendations()) {
            titles.add(r.getMTitle() + "|" + r.getUrlMediaId());
        }
        List<String> served = new ArrayList<>();
        for (String[] r : MusicWebServer.RECOMMENDATIONS) {
            served.add(r[0] + "|" + r[2]);
        }
        assertEquals(served, titles);

        showAgain();
        // After the page is shown again, the recommendation card's list must hold three filled
        // images.
        Phone.waitUntil(() -> images(card().mRecommendationCardRecyclerView).size() == 3);
        ImageView first = images(card().mRecommendationCardRecyclerView).get(0);
        // The first image is tagged with the first served recommendation's media id.
        assertEquals(MusicWebServer.RECOMMENDATIONS[0][2], first.getTag());
        assertEquals(0xFFE0A030, pixel(first));
    }

    @Test
    public void resize() {
        MusicApp.install();
        start();
        Phone.waitUntil(() -> "Morning Songs".equals(text(card().m4xnCard, R.id.spotify_album_name)));

        // Folding writes card_size 2*2 into the card's quickPage row (type 17).
        option("Fold to 2x2");
        Phone.waitUntil(() -> card().m2x2Card.getVisibility() == View.VISIBLE);
        assertEquals("Morning Songs", text(card().m2x2Card, R.id.spotify_album_name));
        assertEquals("[card_size=2*2]", Phone.rows("SELECT card_size FROM quickPage WHERE type=17").toString());

        // Expanding writes card_size 4*x.
        option("Expand to 4x2");
        Phone.waitUntil(() -> card().m4xnCard.getVisibility() == View.VISIBLE);
        assertEquals("[card_size=4*x]", Phone.rows("SELECT card_size FROM quickPage WHERE type=17").toString());
    }

    /** Starts the app past onboarding and answers the music prompt with OK: the card is added. */
    private void start() {
        main = Phone.launchPastOnboarding();
        // Takes the newest dialog as the music prompt; OK there adds the card.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
    }

    /** The music card's holder on the page now (a change of the card binds a new one). */
    private SpotifyViewHolder card() {
        // Only the children the page has laid out are searched, so the card must be on screen.
        RecyclerView page = ((QuickPage) ((ShelfApplication) Phone.app()).getQuickPage()).mToolView;
        for (int i = 0; i < page.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = page.getChildViewHolder(page.getChildAt(i));
            if (holder instanceof SpotifyViewHolder) {
                return (SpotifyViewHolder) holder;
            }
        }
        // The error carries a description of the screen to show what was on the page.
        throw new AssertionError("no music card:\n" + Screen.of(main.get()));
    }

    /** Leaves the app and comes back to it: the page is shown again. */
    private void showAgain() {
        // pause and stop, then restart and resume, take the activity through onRestart, onStart
        // and onResume.
        main.pause().stop();
        main.restart().resume();
        Phone.settle();
    }

    /** Long-presses the card and taps the option of its menu that reads text. */
    private void option(String text) {
        SpotifyViewHolder card = card();
        View root = main.get().getWindow().getDecorView();
        int[] at = new int[2];
        // Coordinates are in window space, as dispatchTouchEvent on the decor view expects.
        card.itemView.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        float x = at[0] + card.itemView.getWidth() / 2f, y = at[1] + card.itemView.getHeight() / 2f;
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The main looper runs 50 ms past the long-press timeout so the pending long press fires
        // before ACTION_UP; an earlier release would count as a tap.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 50, TimeUnit.MILLISECONDS);
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Phone.settle();
        // Reads the options popup of the holder found before the press.
        ViewGroup menu = (ViewGroup) card.options.mPopupWindow.getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // contentEquals compares the String with the option's CharSequence text.
            if (text.contentEquals(((TextView) menu.getChildAt(i)).getText())) {
                menu.getChildAt(i).performClick();
                Phone.settle();
                return;
            }
        }
        throw new AssertionError("no option " + text);
    }

    private View like() {
        return card().m4xnCard.findViewById(R.id.spotify_like_icon);
    }

    private SpotifyItem item() {
        return (SpotifyItem) card().quickPageItem;
    }

    private static SpotifyMediaBrowserHelper browser() {
        return SpotifyMediaBrowserHelper.Companion.getInstance(Phone.app());
    }

    private static String text(View view, int id) {
        CharSequence text = ((TextView) view.findViewById(id)).getText();
        // A view with no text gives null instead of throwing.
        return text == null ? null : text.toString();
    }

    /** The images of a recommendation list that Picasso has filled. */
    private static List<ImageView> images(RecyclerView list) {
        List<ImageView> images = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView image = list.getChildAt(i).findViewById(R.id.recommendation_image_view);
            // A view whose drawable is not yet a BitmapDrawable is skipped, so the count rises
            // only as images arrive.
            if (image.getDrawable() instanceof BitmapDrawable) {
                images.add(image);
            }
        }
        return images;
    }

    private static int pixel(ImageView image) {
        // Only the top-left pixel is compared.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static boolean near(int color, int rgb) {
        // Shifts 0, 8 and 16 read blue, green and red and ignore alpha. With color 0xFFE8D868 and
        // rgb 0xF0D060 every channel differs by 8, so it passes; a red of 0xE7 would differ by 9
        // and fail.
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs(((color >> shift) & 0xFF) - ((rgb >> shift) & 0xFF)) > 8) {
                return false;
            }
        }
        return true;
    }
}
