/*
 * Holds the data for one card view, copied from a Builder, and turns it into a JSON result. The
 * constructor rejects text actions with empty titles. composeJson first clears the image directory
 * for the channel and tag, then lets the Style add its part, then uploads each action button icon
 * through the card provider, and only then has CardHelper serialize the card. Any nonzero code
 * from these steps stops the run and is returned in the ComposeJsonResult. Action wraps a cloned
 * Intent with an Operation, can be flattened to a delimited string and parsed back, and is
 * dispatched by performAction.
 */
package net.ixlalor.shelf.card;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.net.URISyntaxException;
import java.security.InvalidParameterException;
import java.util.List;

import net.ixlalor.shelf.card.result.ComposeJsonResult;

/**
 * A card represents the data of the card view.
 */
@Keep
public class Card {
    /**
     * Also used as the log tag by the nested Action class.
     */
    public static final String TAG = "Card";
    public String title;
    public Style style;
    public Action primaryAction;
    public Action positiveAction;
    public Action negativeAction;
    public Action neutralAction;
    public Action welcomeAction;
    public String shareTitle;
    public Action shareAction;
    public long expiresAt;
    public boolean refreshable;
    public boolean refreshOnShow;
    public boolean refreshOnNetworkChanged;
    public String cardSize;
    /**
     * The same list object the Builder holds, not a copy, so the iconUri values that composeJson
     * writes are visible through the Builder too.
     */
    public List<Builder.ActionButton> actionList;
    public Action customizeCardAction;
    public String[] mSupportedCardSizes;

    /**
     * Copies every builder field by reference and then validates, so an invalid text action makes
     * this constructor throw InvalidParameterException and no Card is created.
     */
    public Card(Builder builder) {
        title = builder.mTitle;
        style = builder.mStyle;
        primaryAction = builder.mPrimaryAction;
        welcomeAction = builder.mWelcomeAction;
        shareTitle = builder.mShareTitle;
        shareAction = builder.mShareAction;
        positiveAction = builder.mPositiveAction;
        negativeAction = builder.mNegativeAction;
        neutralAction = builder.mNeutralAction;
        actionList = builder.mActionList;
        expiresAt = builder.mExpiresAt;
        refreshable = builder.mRefreshable;
        refreshOnShow = builder.mRefreshOnShow;
        refreshOnNetworkChanged = builder.mRefreshOnNetworkChanged;
        cardSize = builder.mSize;
        mSupportedCardSizes = builder.mSupportedCardSizes;
        customizeCardAction = builder.mCustomizeCardAction;
        checkParameters();
    }

    /**
     * Checks the parameters to make sure it is valid.
     */
    private void checkParameters() {
        // check if the text action button is valid.
        checkTextAction(positiveAction);
        checkTextAction(negativeAction);
        checkTextAction(neutralAction);
    }

    /**
     * A null action is allowed, but a present positive, negative or neutral action needs a
     * non-empty title. Primary, share, welcome and customize actions are not checked.
     */
    private void checkTextAction(Action textAction) {
        if (textAction != null && TextUtils.isEmpty(textAction.title)) {
            throw new InvalidParameterException("Parameter 'title' for a text action must not be empty");
        }
    }

    /**
     * Composes the JSON results of the card for later use.
     */
    public ComposeJsonResult composeJson(@NonNull final Context context, final long channelId, final int tag) {
        // Steps run in a fixed order: clear old images, style content, icon uploads,
        // serialization. A failed step returns at once, so later steps never run and the returned
        // result has no JSON. With no ContentResolver it returns code 500 before deleting
        // anything.
        final ContentResolver cr = context.getContentResolver();
        if (cr == null) return new ComposeJsonResult(500);
        // delete the images of the channel
        cr.delete(CardContract.CardImages.buildImageDirectoryUri(channelId, tag), null, null);
        // params is valid, now we can start to collect the data
        int result;
        // Fill the contents of the details first
        if (style != null) {
            // Style output comes before the icon uploads, so a nonzero style code skips all icon
            // uploads.
            result = style.onComposeJson(context, channelId, tag);
            if (result != 0) {
                return new ComposeJsonResult(result);
            }
        }
        // Upload the action images
        if (actionList != null) {
            // Icons upload in list order. If one fails, the icons before it stay uploaded, because
            // the directory is cleared only at the start of the next call.
            for (Builder.ActionButton actionBtn : actionList) {
                if (actionBtn.icon == null) {
                    // A missing icon throws instead of returning a code, even if the style and
                    // earlier icons have already been uploaded.
                    throw new InvalidParameterException("Parameter 'icon' of the action button must not be empty");
                }
                final Image icon = actionBtn.icon;
                Image.UriResult uriResult = icon.getAsUriString(new Image.Callback() {
                    @Override
                    public String uploadImage(@NonNull Bitmap bitmap) {
                        Uri uri = CardContract.CardImages.buildImageUri(channelId, tag, icon.hashCode());
                        return ImageUploadHelper.uploadImage(context, uri, bitmap);
                    }
                });
                // Assigned before the code is checked, so a failed button still keeps whatever uri
                // the result carried.
                actionBtn.iconUri = uriResult.uri;
                if (uriResult.code != 0) {
                    return new ComposeJsonResult(uriResult.code);
                }
            }
        }
        // Serializes the whole card, including the iconUri values just filled in; a null return is
        // reported as code 1300.
        String jsonString = CardHelper.composeCard(Card.this);
        if (jsonString != null) {
            return new ComposeJsonResult(0, jsonString);
        }
        return new ComposeJsonResult(1300);
    }

    @Override
    public String toString() {
        // Button strings are joined with no separator; the output leaves out cardSize, supported
        // sizes and the customize action.
        StringBuilder actionBuffer = new StringBuilder();
        if (actionList != null) {
            for (Builder.ActionButton actionBtn : actionList) {
                actionBuffer.append(actionBtn);
            }
        }
        return Card.class.getSimpleName() + "[" +
                "title=" + title +
                ", style=" + style +
                ", primary=" + primaryAction +
                ", positive=" + positiveAction +
                ", negative=" + negativeAction +
                ", neutral=" + neutralAction +
                ", shareTitle=" + shareTitle +
                ", shareAction=" + shareAction +
                ", expire=" + expiresAt +
                ", refreshable=" + refreshable +
                ", refreshOnShow=" + refreshOnShow +
                ", refreshOnNetworkChanged=" + refreshOnNetworkChanged +
                ", actions=" + actionBuffer +
                "]";
    }

    /**
     * The base class for Card Style.
     */
    @Keep
    public static abstract class Style {
        public final String type;

        public Style(String type) {
            this.type = type;
        }

        /**
         * The default returns 0, which composeJson treats as success. A subclass that returns
         * nonzero aborts composeJson with that code.
         */
        public int onComposeJson(@NonNull Context context, long channelId, int tag) {
            return 0;
        }

        @Override
        public String toString() {
            return Style.class.getSimpleName() + "[type=" + type + "]";
        }
    }

    /**
     * The class represents the action of the {@link Builder.ActionButton}.
     */
    @Keep
    public static class Action {
        /**
         * Separates title, operation name and intent URI in flattenToString; unflattenFromString
         * splits on it.
         */
        public static final String FLATTEN_DELIMITER = "#@#";
        @Keep
        public enum Operation {
            ACTIVITY, // 0
            SERVICE, // 1
            BROADCAST // 2
        }
        public String title;
        public Operation operation;
        public Intent intent;

        public static Action newActivity(@NonNull Intent intent) {
            return new Action(Operation.ACTIVITY, intent);
        }
        public static Action newBroadcast(@NonNull Intent intent) {
            return new Action(Operation.BROADCAST, intent);
        }
        public static Action newService(@NonNull Intent intent) {
            return new Action(Operation.SERVICE, intent);
        }

        /**
         * Cloning the intent means later changes to the caller's Intent do not reach this action.
         */
        private Action(Operation operation, @NonNull Intent intent) {
            this.operation = operation;
            this.intent = (Intent)intent.clone();
        }

        /**
         * Returns a string of this object.
         */
        public String flattenToString() {
            // A null or empty title becomes "". For example, an untitled activity action flattens
            // to "#@#ACTIVITY#@#intent:...".
            return (TextUtils.isEmpty(title)? "" : title)
                    + FLATTEN_DELIMITER
                    + operation.name()
                    + FLATTEN_DELIMITER
                    + intent.toUri(Intent.URI_INTENT_SCHEME);
        }

        /**
         * Returns an Action object with given string.
         */
        public static Action unflattenFromString(@NonNull String actionString) {
            // split treats the delimiter as a regex; it has no metacharacters, so it matches
            // literally. A leading empty title is kept as "" (giving three parts), so an untitled
            // action comes back with title "" rather than null. Parts after the third are ignored.
            String[] componentsStr = actionString.split(FLATTEN_DELIMITER);
            if (componentsStr.length < 3) {
                Log.w(TAG, "Invalid Action string: " + actionString);
                return null;
            }
            // intent
            Intent intent;
            try {
                intent = Intent.parseUri(componentsStr[2], Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                Log.e(TAG, "Failed to parse uri: " + componentsStr[2]);
                return null;
            }
            Action action;
            // Names must match the enum names exactly, case included; any other value yields null.
            if (Operation.ACTIVITY.name().equals(componentsStr[1])) {
                action = new Action(Operation.ACTIVITY, intent);
            } else if (Operation.BROADCAST.name().equals(componentsStr[1])) {
                action = new Action(Operation.BROADCAST, intent);
            } else if (Operation.SERVICE.name().equals(componentsStr[1])) {
                action = new Action(Operation.SERVICE, intent);
            } else {
                return null;
            }
            // title
            action.setTitle(componentsStr[0]);
            return action;
        }

        /**
         * Helper method to perform action.
         */
        public static void performAction(Context context, Action action) {
            try {
                switch (action.operation) {
                    case ACTIVITY: {
                        // attempt to validate the intent
                        PackageManager pm = context.getPackageManager();
                        // The activity starts only if at least one default activity resolves.
                        // FLAG_ACTIVITY_NEW_TASK is added because the context may not be an
                        // Activity, and the flag stays on the stored intent for later calls.
                        if (pm.queryIntentActivities(action.intent, PackageManager.MATCH_DEFAULT_ONLY)
                                .size() > 0) {
                            // start the activity
                            action.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(action.intent);
                        } else {
                            Log.w(TAG, "activity intent is invalid: " + action.intent.toString());
                        }
                        break;
                    }
                    case BROADCAST: {
                        context.sendBroadcast(action.intent);
                        break;
                    }
                    case SERVICE: {
                        // startService returns null when no matching service is found; this is
                        // only logged.
                        ComponentName cn = context.startService(action.intent);
                        if (cn == null) {
                            Log.e(TAG, "Cannot find the service: " + action.intent.toString());
                        }
                        break;
                    }
                }
            } catch (ActivityNotFoundException e) {
                // Only these two exception types are caught and logged; others propagate to the
                // caller.
                Log.e(TAG, "Cannot find the activity: " + action.intent.toString());
                e.printStackTrace();
            } catch (SecurityException e) {
                Log.e(TAG, "Cannot execute the service: " + action.intent.toString());
                e.printStackTrace();
            }
        }

        /**
         * Sets the label of the action.
         *
         * @param title {@link String} Label of the action.
         * @return this{@link Action} object.
         */
        public Action setTitle(@NonNull String title) {
            // Returns this so that it can be chained after the newActivity, newBroadcast and
            // newService factories.
            this.title = title;
            return this;
        }

        @Override
        public String toString() {
            return Action.class.getSimpleName() + "[" +
                    "title=" + title +
                    ", operation=" + operation.name() +
                    ", intent=" + intent +
                    "]";
        }
    }

    /**
     * A builder for building a card.
     */
    public static class Builder {
        public String mTitle;
        /**
         * Final and set only in the constructor, so every builder, and every Card built from it,
         * has the style given at construction.
         */
        public final Style mStyle;
        public Action mPrimaryAction;
        public Action mWelcomeAction;
        public String mShareTitle;
        public Action mShareAction;
        public Action mPositiveAction;
        public Action mNegativeAction;
        public Action mNeutralAction;
        /**
         * Unless the caller assigns them, cards never expire by this value and no refresh flags
         * are set.
         */
        public long mExpiresAt = 0;
        public boolean mRefreshable = false;
        public boolean mRefreshOnShow = false;
        public boolean mRefreshOnNetworkChanged = false;
        public List<ActionButton> mActionList;
        /**
         * Default size string, passed unchanged into Card.cardSize.
         */
        public String mSize = "4*x";
        public String[] mSupportedCardSizes;
        public Action mCustomizeCardAction;

        /**
         * Constructs a card builder with the given {@link Style}.
         *
         * @param style {@link Style} Style of the card, each card should has a style defined.
         */
        public Builder(@NonNull Style style) {
            mStyle = style;
        }

        /**
         * This class represents an action button of the card.
         */
        public class ActionButton {
            /**
             * Transient, so it is left out of default serialization; composeJson uploads it and
             * records the resulting string in iconUri.
             */
            public transient Image icon;
            public String iconUri;
            public String text;
            public Action action;

            @Override
            public String toString() {
                return ActionButton.class.getSimpleName() + "[" +
                        "icon=" + iconUri +
                        ", text=" + text +
                        ", action=" + action +
                        "]";
            }
        }
    }
}
