/*
 * Maps a card's style object to a StyleType, then maps that type to the board class that renders
 * it. A caller first classifies a GeneralCard with getStyleType, then passes the result, the item
 * view, the animator and the adapter to getStylishBoard. The two methods share only the StyleType
 * enum, so a new style needs a case in both. Anything that cannot be classified becomes UNKNOWN,
 * which getStylishBoard renders as a blank board.
 */
package com.ixlalor.opshelf.quickpage.view.board;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ixlalor.opshelf.quickpage.QuickPageAdapter;
import com.ixlalor.opshelf.quickpage.SpringItemAnimator;

import net.ixlalor.shelf.card.BlankStyle;
import net.ixlalor.shelf.card.Card;
import net.ixlalor.shelf.card.CustomStyle;
import net.ixlalor.shelf.card.GeneralCard;
import net.ixlalor.shelf.card.ImageContentStyle;
import net.ixlalor.shelf.card.ListViewStyle;
import net.ixlalor.shelf.card.NotePanelStyle;
import net.ixlalor.shelf.card.TextContentStyle;

public class BoardHelper {

    public enum StyleType {
        UNKNOWN,
        NOTE,
        BLANK,
        IMAGE_SMALL,
        IMAGE_MIDDLE,
        IMAGE_HUGE_SIMPLE,
        IMAGE_HUGE_DETAILED,
        TEXT,
        LIST,
        CUSTOM;
    }

    /**
     * A null card or a null style returns UNKNOWN instead of throwing. The checks run in the order
     * shown, so the first instanceof that matches decides the type.
     */
    public static StyleType getStyleType(GeneralCard card) {
        if (card == null) {
            Log.w("BoardHelper", "the card object is null");
            return StyleType.UNKNOWN;
        }

        Card.Style style = card.data.style;
        if (style == null) {
            Log.w("BoardHelper", "the card style is invalid");
            return StyleType.UNKNOWN;
        }

        if (style instanceof BlankStyle) {
            return StyleType.BLANK;
        }

        if (style instanceof ImageContentStyle) {
            ImageContentStyle imageContentStyle = (ImageContentStyle) style;
            ImageContentStyle.ImageStyle imageStyle = imageContentStyle.imageStyle;

            // Image styles split by size. SMALL and MEDIUM map directly, HUGE chooses by subtitle,
            // and any other size, including null, gives UNKNOWN. For example, a HUGE style with
            // subtitle "" becomes IMAGE_HUGE_DETAILED, while subtitle "News" becomes
            // IMAGE_HUGE_SIMPLE, the board that shows a subtitle.
            return (ImageContentStyle.ImageStyle.SMALL.equals(imageStyle) ? StyleType.IMAGE_SMALL :
                    ImageContentStyle.ImageStyle.MEDIUM.equals(imageStyle) ? StyleType.IMAGE_MIDDLE :
                    ImageContentStyle.ImageStyle.HUGE.equals(imageStyle) ?
                            (TextUtils.isEmpty(imageContentStyle.subtitle) ? StyleType.IMAGE_HUGE_DETAILED :
                                    StyleType.IMAGE_HUGE_SIMPLE)
                            : StyleType.UNKNOWN);
        }

        if (style instanceof TextContentStyle) {
            return StyleType.TEXT;
        }

        if (style instanceof ListViewStyle) {
            return StyleType.LIST;
        }

        if (style instanceof NotePanelStyle) {
            return StyleType.NOTE;
        }

        if (style instanceof CustomStyle) {
            return StyleType.CUSTOM;
        }

        // Reached when the style is non-null but matches none of the known classes; the caller
        // still gets a usable value.
        Log.w("BoardHelper", "the style is unrecognizable, is it registered in CardHelper?");

        return StyleType.UNKNOWN;
    }

    /**
     * Builds a new board on every call. The type must not be null, because switching on a null
     * enum throws NullPointerException.
     */
    public static BaseBoard getStylishBoard(StyleType type, View view, SpringItemAnimator animator,
            QuickPageAdapter adapterCallBack) {
        Log.d("BoardHelper", "[getStylishBoard] type=" + type);

        switch (type) {
            case BLANK:
                return new BlankFeedsBoard(view, animator, adapterCallBack);

            case IMAGE_SMALL:
                return new SmallImageBoard(view, animator, adapterCallBack);

            case IMAGE_MIDDLE:
                return new MiddleImageBoard(view, animator, adapterCallBack);

            case IMAGE_HUGE_SIMPLE:
                return new HugeImageSimpleBoard(view, animator, adapterCallBack);

            case IMAGE_HUGE_DETAILED:
                return new HugeImageDetailBoard(view, animator, adapterCallBack);

            case CUSTOM:
                return new CustomBoard(view, animator, adapterCallBack);

            case NOTE:
                return new NotePanelBoard(view, animator, adapterCallBack);

            case TEXT:
                return new TextContentBoard(view, animator, adapterCallBack);

            case LIST:
                return new ListBoard(view, animator, adapterCallBack);

            // UNKNOWN lands here, so unclassified cards fall back to the blank board instead of
            // failing.
            default:
                return new BlankFeedsBoard(view, animator, adapterCallBack);
        }
    }
}
