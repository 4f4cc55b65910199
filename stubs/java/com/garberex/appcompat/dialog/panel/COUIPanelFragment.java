// Stand-in for the maker's panel page (com.garberex.appcompat.dialog.panel.COUIPanelFragment), which no
// registry serves: a Fragment shown inside a COUIBottomSheetDialogFragment, made of a toolbar, a
// content area that subclasses fill in initView, and a row of up to three buttons (left =
// android:id/button2, centre = button3, right = button1).
package com.garberex.appcompat.dialog.panel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garberex.appcompat.widget.toolbar.COUIToolbar;

import coui.support.appcompat.R;

public class COUIPanelFragment extends Fragment {
    private COUIToolbar mToolbar;
    private ViewGroup mContentView;
    private View mButtonBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.coui_panel_fragment, container, false);
        mToolbar = view.findViewById(R.id.coui_panel_toolbar);
        mContentView = view.findViewById(R.id.coui_panel_content);
        mButtonBar = view.findViewById(R.id.coui_panel_button_bar);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Called once the panel's view exists: subclasses add their views to getContentView() here and
     * set up the toolbar and buttons.
     */
    public void initView(View panelView) {
    }

    public COUIToolbar getToolbar() {
        return mToolbar;
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Shows a button for each non-null text; each click goes to its listener.
     */
    public void setBottomButtonBar(String leftText, View.OnClickListener leftListener,
                                   String centerText, View.OnClickListener centerListener,
                                   String rightText, View.OnClickListener rightListener) {
        COUIBottomSheetDialog.bindButtonBar(mButtonBar, leftText, leftListener, centerText, centerListener,
                rightText, rightListener);
    }

    public Button getCenterButton() {
        return mButtonBar == null ? null : mButtonBar.findViewById(android.R.id.button3);
    }

    /**
     * The frame of the bottom sheet that shows this panel, or null when it is not shown in one.
     */
    public COUIDraggableLinearLayout getDraggableLinearLayout() {
        Dialog dialog = getHostDialog();
        return dialog instanceof COUIBottomSheetDialog
                ? ((COUIBottomSheetDialog) dialog).getDragableLinearLayout() : null;
    }

    /**
     * Key events of the hosting dialog (for example Back) go to the listener; the panel shown last
     * that sets one gets them.
     */
    public void setDialogOnKeyListener(DialogInterface.OnKeyListener listener) {
        Dialog dialog = getHostDialog();
        if (dialog != null) {
            dialog.setOnKeyListener(listener);
        }
    }

    private Dialog getHostDialog() {
        Fragment parent = getParentFragment();
        return parent instanceof DialogFragment ? ((DialogFragment) parent).getDialog() : null;
    }
}
