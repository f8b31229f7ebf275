/*
 * Base fragment for a viewer's tool bar: it keeps a top and a bottom bar over the page, slides
 * them in and out, and routes the two base buttons to abstract hooks. state is never assigned
 * here, so a subclass must set it before restoreState, initPanelState, togglePanel or a save.
 * bindViews must run before setupListeners and initPanelState, which use the views it finds, and
 * restoreState before initPanelState so the bars start as they were. The shown flag survives
 * recreation through the saved instance Bundle.
 */
package com.bravano.vvportal.viewer.base;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.publish.app.R;
import com.bravano.vvportal.BaseViewerFragment;

/**
 * The viewer's panel: a top bar and a bottom bar over the page, shown and hidden by taps on the
 * page. The base buttons (contents menu, chapter list) are handled here, in handleBaseClick.
 */
public abstract class ViewerPanel extends BaseViewerFragment implements View.OnClickListener, View.OnTouchListener {
    private static final String KEY_PANEL_SHOWN = "panel_shown";
    private static final int SLIDE_DURATION = 200;

    /**
     * Set on attach; the cast there requires the host to be a ViewerActivity.
     */
    protected ViewerActivity activity;
    protected Context context;
    /**
     * Dereferenced by restoreState, onSaveInstanceState, initPanelState and the show and hide
     * methods, so it must be set before any of them runs.
     */
    protected ViewerState state;
    protected ViewerPanelListener listener;

    protected View topBar;
    protected View bottomBar;
    protected Button menuButton;
    protected Button chapterButton;
    protected Button highlightButton;
    protected TextView pageNumberText;

    public interface ViewerPanelListener {
    }

    protected abstract void onPanelCreated();

    protected abstract void openMenu();

    protected abstract void openChapterDialog();

    /**
     * When false, taps on the page leave the bars as they are.
     */
    protected abstract boolean isPanelEnabled();

    @Override
    protected void onAttachContext(Context context) {
        this.context = context;
        // context is stored before the hook runs; an override of onPanelAttach should call super
        // so activity is set too.
        onPanelAttach();
    }

    protected void onPanelAttach() {
        // The cast throws if the hosting activity is not a ViewerActivity.
        activity = (ViewerActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the fragment's view is created, so subclasses bind views and set up the
        // bars there.
        onPanelCreated();
    }

    /**
     * A view id missing from the subclass layout leaves its field null; highlightButton and
     * pageNumberText are found but get no listener here.
     */
    protected void bindViews(View view) {
        topBar = view.findViewById(R.id.ll_header_bar);
        bottomBar = view.findViewById(R.id.ll_footer_bar);
        menuButton = view.findViewById(R.id.btn_header_menu);
        chapterButton = view.findViewById(R.id.btn_header_chapter);
        highlightButton = view.findViewById(R.id.btn_header_highlight);
        pageNumberText = view.findViewById(R.id.tv_page_number);
    }

    protected void setupListeners() {
        // Only the two base buttons are wired; their clicks reach onClick, which does nothing
        // here, so they act only through a subclass override that calls handleBaseClick.
        menuButton.setOnClickListener(this);
        chapterButton.setOnClickListener(this);
    }

    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The saved value wins; the current one is only the fallback when the key is absent.
            state.panelShown = savedInstanceState.getBoolean(KEY_PANEL_SHOWN, state.panelShown);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only whether the bars were shown is saved.
        outState.putBoolean(KEY_PANEL_SHOWN, state.panelShown);
    }

    /**
     * Sets the bars to the stored state at once, without animation.
     */
    protected void initPanelState() {
        // INVISIBLE rather than GONE keeps the bars laid out with their heights, which the slide
        // offsets in onPanelShow and onPanelDismiss use.
        int visibility = state.panelShown ? View.VISIBLE : View.INVISIBLE;
        topBar.setVisibility(visibility);
        bottomBar.setVisibility(visibility);
    }

    /**
     * A tap on the page shows the panel when it is hidden and hides it when it is shown.
     */
    public void togglePanel() {
        if (!isPanelEnabled()) {
            return;
        }
        if (state.panelShown) {
            onPanelDismiss();
        } else {
            onPanelShow();
        }
    }

    public void onPanelShow() {
        // The bars are made visible first so the slide is seen; each starts one bar height beyond
        // its place, above for the top bar and below for the bottom, so a 120 px top bar moves
        // from -120 to 0.
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        animateSlide(topBar, -topBar.getHeight(), 0, SLIDE_DURATION, false);
        animateSlide(bottomBar, bottomBar.getHeight(), 0, SLIDE_DURATION, false);
        state.panelShown = true;
    }

    protected void onPanelDismiss() {
        // The slide out runs only when the bars were shown, so a second dismiss does not replay
        // it; the flag is cleared either way.
        if (state.panelShown) {
            animateSlide(topBar, 0, -topBar.getHeight(), SLIDE_DURATION, true);
            animateSlide(bottomBar, 0, bottomBar.getHeight(), SLIDE_DURATION, true);
        }
        state.panelShown = false;
    }

    /**
     * Slides the view vertically from one offset to another; with hideAtEnd it is made invisible
     * once it has arrived.
     */
    protected void animateSlide(final View view, int from, int to, int duration, final boolean hideAtEnd) {
        // Cancelling first stops a slide still running, so a quick second tap starts from the
        // given offset instead of racing the old one; a cancelled slide's end action does not run,
        // so a hide cut short by a show leaves the bar visible.
        view.animate().cancel();
        view.setTranslationY(from);
        view.animate().translationY(to).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (hideAtEnd) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Acts on a base button; false for any other view.
     */
    protected boolean handleBaseClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_menu:
                openMenu();
                return true;
            case R.id.btn_header_chapter:
                openChapterDialog();
                return true;
        }
        return false;
    }

    /**
     * Subclasses dispatch their clicks after their click guard, and pass base buttons to
     * handleBaseClick there; so the base acts on nothing here and leaves the guard unspent.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Touches on the panel's own bars stay there, and do not reach the page below.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
