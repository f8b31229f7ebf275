/*
 * A full-screen dialog that holds the book's outline list as a child fragment; however it closes,
 * it clears the tool bar's menu selection.
 */
package com.bravano.vvportal.viewer.epub.menu;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.publish.app.R;
import com.bravano.vvportal.viewer.activity.EpubActivity;
import com.bravano.vvportal.viewer.epub.toolbar.ReaderToolbarFragment;

/**
 * 目录菜单: a dialog that holds the book's outline (BookmarkListFragment).
 */
public class EpubMenuFragment extends DialogFragment {

    public static EpubMenuFragment newInstance() {
        return new EpubMenuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_fragment_epub_menu, container, false);
        FragmentManager fm = getChildFragmentManager();
        // The list is added only when absent, because after recreation the child fragment manager
        // restores the existing one into the same container.
        if (fm.findFragmentById(R.id.fl_epub_menu) == null) {
            fm.beginTransaction().add(R.id.fl_epub_menu, BookmarkListFragment.newInstance()).commit();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sized in onStart because the dialog's window exists by then; otherwise the dialog would
        // wrap its content.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The tool bar is looked up in the activity's fragment manager under EpubActivity's tag,
        // and the null check skips the reset when it is not there.
        ReaderToolbarFragment toolbar = (ReaderToolbarFragment) getFragmentManager().findFragmentByTag(EpubActivity.TAG_TOOL_BAR);
        if (toolbar != null) {
            toolbar.clearMenuSelected();
        }
    }
}
