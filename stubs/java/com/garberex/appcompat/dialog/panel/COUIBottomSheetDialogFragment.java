// Stand-in for the maker's panel dialog fragment (com.garberex.appcompat.dialog.panel
// .COUIBottomSheetDialogFragment), which no registry serves: a material BottomSheetDialogFragment whose
// dialog is a COUIBottomSheetDialog showing one COUIPanelFragment at a time.
package com.garberex.appcompat.dialog.panel;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import coui.support.appcompat.R;

public class COUIBottomSheetDialogFragment extends BottomSheetDialogFragment {
    private COUIPanelFragment mMainPanelFragment;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Theme 0 (none set through setStyle) takes the default panel theme.
        int theme = getTheme();
        return new COUIBottomSheetDialog(requireContext(), theme != 0 ? theme : R.style.DefaultBottomSheetDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout panelContainer = new FrameLayout(inflater.getContext());
        panelContainer.setId(R.id.coui_panel_container);
        return panelContainer;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a re-creation the child fragment manager has brought the shown panel back already.
        if (mMainPanelFragment != null
                && getChildFragmentManager().findFragmentById(R.id.coui_panel_container) == null) {
            showPanel(mMainPanelFragment);
        }
    }

    /**
     * The first panel. Set before show(), it appears when the dialog's view is made; set later, it
     * replaces the panel shown.
     */
    public void setMainPanelFragment(COUIPanelFragment fragment) {
        mMainPanelFragment = fragment;
        if (getView() != null) {
            showPanel(fragment);
        }
    }

    /**
     * Shows the panel in place of the current one, at once: its views exist when this returns
     * (callers go on to fill them). Before the dialog's view exists it becomes the first panel.
     */
    public void replacePanelFragment(COUIPanelFragment fragment) {
        if (getView() != null) {
            showPanel(fragment);
            getChildFragmentManager().executePendingTransactions();
        } else {
            mMainPanelFragment = fragment;
        }
    }

    private void showPanel(COUIPanelFragment fragment) {
        if (fragment != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.coui_panel_container, fragment)
                    .commit();
        }
    }
}
