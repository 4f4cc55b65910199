/*
 * Binds a card's positive, negative and neutral actions to three buttons under a divider and lays
 * them out. Each button shows its action's title, keeps the action as its tag and is hidden when
 * the action is null; onClick reads the tag back and performs it. The divider, the container and
 * the container's parent are shown only if at least one action exists. The container switches to a
 * vertical stack when all three buttons are visible.
 */
package com.ixlalor.opshelf.quickpage.view.board;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlalor.opshelf.quickpage.R;

import net.ixlalor.shelf.card.Card;
import net.ixlalor.shelf.card.GeneralCard;

public class BoardButtonBar implements IButtonBarBoard, View.OnClickListener {

    public ImageView mButtonsDivider;
    public LinearLayout mButtonsContainer;
    public Button mButtonPositive, mButtonNeutral, mButtonNegative;

    public BoardButtonBar(View parentView) {
        mButtonsDivider = parentView.findViewById(R.id.divider_buttons);
        mButtonsContainer = parentView.findViewById(R.id.buttons);
        mButtonPositive = parentView.findViewById(R.id.button_positive);
        mButtonNeutral = parentView.findViewById(R.id.button_neutral);
        mButtonNegative = parentView.findViewById(R.id.button_negative);
    }

    /**
     * A null action clears the text and listener as well as hiding the button, so a reused button
     * keeps nothing from the previous card.
     */
    public final void bindButtonAction(Button button, Card.Action action) {
        button.setText(action != null ? action.title : "");
        button.setTag(action);
        button.setVisibility(action != null ? View.VISIBLE : View.GONE);
        button.setOnClickListener(action == null ? null : this);
    }

    public void bindButtonActions(Context context, GeneralCard generalCard) {
        final boolean isEnabled = (generalCard.data.positiveAction != null
                || generalCard.data.negativeAction != null
                || generalCard.data.neutralAction != null);

        mButtonsDivider.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        mButtonsContainer.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        ((View) mButtonsContainer.getParent()).setVisibility(
                isEnabled ? View.VISIBLE : View.GONE);

        bindButtonAction(mButtonPositive, generalCard.data.positiveAction);
        bindButtonAction(mButtonNegative, generalCard.data.negativeAction);
        bindButtonAction(mButtonNeutral, generalCard.data.neutralAction);

        // VISIBLE is zero and INVISIBLE and GONE are nonzero, so the OR equals VISIBLE only when
        // all three are visible. For example, VISIBLE, VISIBLE and GONE give GONE's value.
        final int visibility = mButtonPositive.getVisibility()
                | mButtonNeutral.getVisibility() | mButtonNegative.getVisibility();
        final boolean allButtonsVisible = visibility == View.VISIBLE;
        // The cast requires the container's parent to be a LinearLayout.
        LinearLayout parent = (LinearLayout) mButtonsContainer.getParent();
        ViewGroup.LayoutParams paramsParent = parent.getLayoutParams();
        // Three buttons stack vertically and the parent wraps them, while fewer sit in one row at
        // the fixed container height.
        if (allButtonsVisible) {
            mButtonsContainer.setOrientation(LinearLayout.VERTICAL);
            paramsParent.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else {
            mButtonsContainer.setOrientation(LinearLayout.HORIZONTAL);
            paramsParent.height =
                    (int) context.getResources().getDimension(R.dimen.buttons_container_height);
        }
        parent.setLayoutParams(paramsParent);
        parent.requestLayout();
    }

    @Override
    public void onClick(View view) {
        // Only the three bar buttons are handled, and a button whose tag holds no action does
        // nothing.
        switch (view.getId()) {
            case R.id.button_positive:
            case R.id.button_neutral:
            case R.id.button_negative:
                Card.Action action = (Card.Action) view.getTag();
                if (action != null) {
                    Card.Action.performAction(view.getContext(), action);
                }
                break;
            default:
                break;
        }
    }
}
