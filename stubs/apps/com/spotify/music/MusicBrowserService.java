// Stand-in for the music app (package com.spotify.music), which is another program: its media
// browser service as other apps see it. The root holds one browsable child, which holds a few
// playable items from its own list (art on the stand-in web server, MusicWebServer). Its media session
// plays the first item and takes the like / unlike custom actions (ADD_TO_COLLECTION /
// REMOVE_FROM_COLLECTION, extra com.spotify.music.extra.CONTEXT_URI = media id): the playback state
// then offers the other action.
package com.spotify.music;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MusicBrowserService extends MediaBrowserServiceCompat {
    private static final String ROOT = "spotify:root";
    private static final String RECOMMENDED = "spotify:section:recommended";
    private static final String ADD = "ADD_TO_COLLECTION";
    private static final String REMOVE = "REMOVE_FROM_COLLECTION";
    private static final String EXTRA_CONTEXT_URI = "com.spotify.music.extra.CONTEXT_URI";

    /** The items of the recommended section: media id, title, subtitle, art name. */
    private static final String[][] ITEMS = {
            {"spotify:album:morning", "Morning Songs", "The Early Birds", "morning"},
            {"spotify:playlist:focus", "Focus", "Calm pieces", "focus"},
            {"spotify:album:night", "Night Drive", "The Late Shift", "night"},
    };

    /** The media ids in the user's collection. */
    public final Set<String> mLiked = new HashSet<>();

    private MediaSessionCompat mSession;

    @Override
    public void onCreate() {
        super.onCreate();
        mSession = new MediaSessionCompat(this, "music");
        mSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onCustomAction(String action, Bundle extras) {
                String uri = extras == null ? null : extras.getString(EXTRA_CONTEXT_URI);
                if (uri != null && ADD.equals(action)) {
                    mLiked.add(uri);
                } else if (uri != null && REMOVE.equals(action)) {
                    mLiked.remove(uri);
                }
                publishState();
            }
        });
        String[] playing = ITEMS[0];
        mSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, playing[0])
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, playing[1])
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, playing[2])
                .putString("com.spotify.music.extra.ART_HTTPS_URI", MusicWebServer.artUrl(playing[3]))
                .build());
        publishState();
        mSession.setActive(true);
        setSessionToken(mSession.getSessionToken());
    }

    /** Playing the first item; the custom action offered is "like" unless it is in the collection. */
    private void publishState() {
        boolean liked = mLiked.contains(ITEMS[0][0]);
        mSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_PLAYING, 0, 1f)
                .addCustomAction(new PlaybackStateCompat.CustomAction.Builder(
                        liked ? REMOVE : ADD, liked ? "Remove" : "Like",
                        liked ? android.R.drawable.star_on : android.R.drawable.star_off).build())
                .build());
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        return new BrowserRoot(ROOT, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId,
            @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> children = new ArrayList<>();
        if (ROOT.equals(parentId)) {
            children.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId(RECOMMENDED).setTitle("Recommended").build(),
                    MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        } else if (RECOMMENDED.equals(parentId)) {
            for (String[] item : ITEMS) {
                Bundle extras = new Bundle();
                extras.putString("com.spotify.music.extra.ICON_URI_LARGE", MusicWebServer.artUrl(item[3]));
                children.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                        .setMediaId(item[0]).setTitle(item[1]).setSubtitle(item[2]).setExtras(extras)
                        .build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        }
        result.sendResult(children);
    }

    @Override
    public void onDestroy() {
        mSession.release();
        super.onDestroy();
    }
}
