/*
 * Toolbar panel for the EPUB reader that extends ViewerPanel, whose menuButton, highlightButton,
 * pageNumberText and top and bottom bars it uses. It adds a page seek bar with a chapter-title
 * preview, previous and next chapter buttons, and a sliding setting bar with brightness, six
 * background swatches and night mode. onCreateView takes the activity's ReaderState and wires the
 * views in a fixed order. User choices are written into ReaderState and reported through
 * ToolbarListener casts of the inherited listener; brightness and background are also saved with
 * PreferenceHelper. readerState.settingBarShown is the shared flag that decides whether the
 * setting bar or the panel bars are visible.
 */
package com.bravano.vvportal.viewer.epub.toolbar;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.publish.app.R;
import com.bravano.vvportal.book.BookHelper;
import com.bravano.vvportal.device.DeviceHelper;
import com.bravano.vvportal.prefs.PreferenceHelper;
import com.bravano.vvportal.ui.dialog.ChapterDialogHelper;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.StatHelper;
import com.bravano.vvportal.viewer.activity.EpubActivity;
import com.bravano.vvportal.viewer.base.ViewerPanel;
import com.bravano.vvportal.viewer.base.ViewerSettings;
import com.bravano.vvportal.viewer.epub.helper.BrightnessHelper;
import com.bravano.vvportal.viewer.epub.manager.PageInfoManager;
import com.bravano.vvportal.viewer.epub.menu.EpubMenuFragment;
import com.bravano.vvportal.viewer.epub.model.BookmarkItem;
import com.bravano.vvportal.viewer.epub.model.PageInfo;
import com.bravano.vvportal.viewer.epub.state.ReaderState;

import java.util.Locale;

public class ReaderToolbarFragment extends ViewerPanel implements View.OnClickListener, View.OnTouchListener {

    private final float maxBrightness=255.0f;
    // 上一章
    private Button prevSectionButton;
    // 下一章
    private Button nextSectionButton;
    // 夜间模式
    private ImageButton nightModeButton;
    // 页面调节按钮
    private ImageButton fontSettingButton;
    // 进度条
    private SeekBar progressSeekBar;
    // 进度文字
    private TextView progressText;
    // 设置栏
    private RelativeLayout settingBar;
    // 亮度调节
    private SeekBar brightnessSeekBar;
    // 颜色选择
    private ImageView colorA;
    private ImageView colorB;
    private ImageView colorC;
    private ImageView colorD;
    private ImageView colorE;
    private ImageView colorF;
    private ImageView btnExtraA;
    private ImageView btnExtraB;
    private ImageView btnExtraC;
    private ImageView btnExtraD;
    private ImageView btnExtraE;
    private ImageView btnExtraF;
    // 阅读器状态
    private ReaderState readerState;
    /**
     * Copied once from readerState.showPageRange in onCreateView. It picks range formatting or
     * single-page formatting in updatePageText.
     */
    private boolean showPageNumber;

    @Override
    protected void onPanelCreated() {

    }

    @Override
    protected void openChapterDialog() {
        // The dialog receives the book's file path, ids, owner fields and name, plus the reader's
        // current chapter and page, so it can open at the current position.
        String strFilePath = BookHelper.getFilePath(readerState.book);
        ChapterDialogHelper.show(activity.getFragmentManager(), false,
                -1, -1, readerState.book.ownerId, readerState.book.ownerIdentifier,
                1, readerState.book.identifier, readerState.book.id,
                strFilePath, readerState.book.name, readerState.currentChapter, readerState.currentPage);
    }

    public void clearMenuSelected() {
        // Undoes the selection that openMenu sets on menuButton.
        menuButton.setSelected(false);
    }

    private void toggle() {
        // Decides by the state flag, not by the bar's view visibility.
        if (readerState.settingBarShown) {
            hide();
        } else {
            show();
        }
    }

    private void show() {
        settingBar.setVisibility(View.VISIBLE);
        // Slides the bar from an offset equal to its own height back to 0.
        animateSlide(settingBar, settingBar.getHeight(), 0, 200, false);
        readerState.settingBarShown = true;
        fontSettingButton.setSelected(true);
        // On phones the top and bottom bars are hidden while the setting bar is up; on tablets
        // they stay visible. hide does not restore them.
        if (!DeviceHelper.isTablet()) {
            topBar.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears all selection marks and then marks at most one control. Night mode takes precedence;
     * otherwise the swatch whose value equals readerState.backgroundColor is marked.
     */
    private void updateColorSelection() {
        colorA.setSelected(false);
        colorB.setSelected(false);
        colorC.setSelected(false);
        colorD.setSelected(false);
        colorE.setSelected(false);
        colorF.setSelected(false);

        nightModeButton.setSelected(false);

        if (activity.nightMode) {
            nightModeButton.setSelected(true);
            return;
        }

        // Matches exact strings only, so a stored value that none of these six cases equals leaves
        // every swatch unselected.
        switch (readerState.backgroundColor) {
            case "#f6f5f1":
                colorA.setSelected(true);
                break;

            case "#f1ece1":
                colorB.setSelected(true);
                break;

            case "#f0e2cd":
                colorC.setSelected(true);
                break;

            case "#c6dfc8":
                colorD.setSelected(true);
                break;

            case "#cadeef":
                colorE.setSelected(true);
                break;

            case "#a4a4a4":
                colorF.setSelected(true);
                break;
        }
    }

    private void hide() {
        // Animates only when the bar is marked shown. Repeated calls, such as from a seek start,
        // openMenu or dismiss, skip the animation but still clear the button and the flag.
        if (readerState.settingBarShown) {
            animateSlide(settingBar, 0, settingBar.getHeight(), 200, true);
        }
        fontSettingButton.setSelected(false);
        readerState.settingBarShown = false;
    }

    /**
     * The inherited listener field is of the base type, so each callback here casts it.
     * setListener accepts only this type.
     */
    public interface ToolbarListener extends ViewerPanel.ViewerPanelListener {
        void onProgressChosen(int page);
        void onColorChosen(String color);
        void onPrevSection();
        void onNextSection();
    }

    public static ReaderToolbarFragment newInstance() {
        return new ReaderToolbarFragment();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void setupListeners() {
        // The base listeners are wired first, then the seek bars and this panel's buttons.
        super.setupListeners();
        setupProgressListener();
        setupBrightnessListener();
        prevSectionButton.setOnClickListener(this);
        nextSectionButton.setOnClickListener(this);
        nightModeButton.setOnClickListener(this);
        fontSettingButton.setOnClickListener(this);
        settingBar.setOnTouchListener(this);
        colorA.setOnClickListener(this);
        colorB.setOnClickListener(this);
        colorC.setOnClickListener(this);
        colorD.setOnClickListener(this);
        colorE.setOnClickListener(this);
        colorF.setOnClickListener(this);
    }

    /**
     * Night mode toggles without touching readerState.backgroundColor, so leaving it can report
     * the stored background again. Entering it reports a fixed night background and a different
     * text colour value.
     */
    private void handleMenuClick(View menu) {
        if (listener != null) {
            if (menu.getId() == R.id.btn_footer_night_mode) {
                hide();
                String color;
                if (activity.nightMode) {
                    color = readerState.backgroundColor;
                    readerState.textColor = "#333333";
                    activity.setNightMode(false);
                } else {
                    color = "#000000";
                    readerState.textColor = "#666666";
                    activity.setNightMode(true);
                }

                ((ToolbarListener) listener).onColorChosen(color);
            } else {
                // Starts from the current background, so an id not in the switch leaves the colour
                // unchanged.
                String color = readerState.backgroundColor;
                switch (menu.getId()) {
                    case R.id.color_a:
                        color = "#f6f5f1";
                        break;
                    case R.id.color_b:
                        color = "#f1ece1";
                        break;

                    case R.id.color_c:
                        color = "#f0e2cd";
                        break;

                    case R.id.color_d:
                        color = "#c6dfc8";
                        break;

                    case R.id.color_e:
                        color = "#cadeef";
                        break;

                    case R.id.color_f:
                        color = "#a4a4a4";
                        break;
                }

                // Reports only when the swatch differs from the current background or night mode
                // is on. Tapping color_a while the background is already "#f6f5f1" does nothing in
                // day mode. The same tap in night mode reports and saves the colour, then turns
                // night mode off.
                if (!color.equals(readerState.backgroundColor) || activity.nightMode) {
                    readerState.backgroundColor = color;
                    readerState.textColor = "#333333";
                    ((ToolbarListener) listener).onColorChosen(readerState.backgroundColor);

                    PreferenceHelper.saveBackgroundColor(readerState.backgroundColor);
                }

                // Night mode is turned off only after the new colour has been reported.
                if (activity.nightMode) {
                    activity.setNightMode(false);
                }
            }

            // Runs after either branch so the marks match the new state. When listener is null,
            // nothing in this method runs.
            updateColorSelection();
        }
    }

    private void initViews() {
        // The seek bar stays hidden until setProgressAndMax supplies a real max.
        progressSeekBar.setVisibility(View.INVISIBLE);

        // The max must be set before restoreBrightness. Otherwise a stored value such as 180 would
        // be clamped by the SeekBar's default max of 100.
        brightnessSeekBar.setMax(255);
        restoreBrightness();

        updateColorSelection();
    }

    private void setupProgressListener() {
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for programmatic changes made through setProgress and
                // setProgressAndMax.
                updateProgressText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting a drag closes the setting bar and shows the chapter-title preview
                // label.
                hide();
                updateProgressText();
                progressText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressText.setVisibility(View.GONE);
                // The zero-based progress is passed on unchanged: progress 0 is sent as page 0,
                // while the preview looks up page 1.
                int page = progressSeekBar.getProgress();
                if (listener != null) {
                    ((ToolbarListener) listener).onProgressChosen(page);
                }
            }
        });
    }

    private void updateProgressText() {
        // Does nothing until the activity reports pages loaded, so the label keeps its previous
        // text.
        if (((EpubActivity) activity).isPageLoaded()) {
            // The seek bar is zero-based, but PageInfoManager is looked up one-based.
            int pageIndex = progressSeekBar.getProgress() + 1;
            PageInfo pi = PageInfoManager.getInstance().getPageInfo(pageIndex);

            String title = "";
            int length = readerState.bookmarkItems.size();
            // A linear search takes the first bookmark whose page equals the looked-up page's
            // chapterPage. If none matches, the title stays empty.
            for (int j = 0; j < length; j++) {
                BookmarkItem bookmarkItem = readerState.bookmarkItems.get(j);
                if (bookmarkItem.page == pi.chapterPage) {
                    title = bookmarkItem.title;
                    break;
                }
            }

            progressText.setText(title);
        }
    }

    private void setupBrightnessListener() {
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The 0..255 value is applied to the activity, stored in readerState and saved to
                // preferences.
                int brightness = seekBar.getProgress();
                BrightnessHelper.setBrightness(activity, brightness);
                readerState.brightness = brightness;

                PreferenceHelper.saveBrightness(brightness);
            }
        });
    }

    private void restoreBrightness() {
        // Called from initViews before the listeners are attached, so setting this progress
        // triggers no brightness listener.
        brightnessSeekBar.setProgress(readerState.brightness);
    }

    private void updateSettingBarVisibility() {
        // Sets visibility without animation, matching a settingBarShown value already held in
        // readerState.
        if (readerState.settingBarShown) {
            settingBar.setVisibility(View.VISIBLE);
        } else {
            settingBar.setVisibility(View.INVISIBLE);
        }
    }

    public void setProgress(int progress) {
        progressSeekBar.setProgress(progress);
    }

    /**
     * The max is set before the progress so the new value is not clamped against the old max. For
     * example, with an old max of 100, a new max of 300 and progress 250, the bar shows 250.
     */
    public void setProgressAndMax(int max, int progress) {
        progressSeekBar.setMax(max);
        progressSeekBar.setProgress(progress);
        progressSeekBar.setVisibility(View.VISIBLE);
    }

    /**
     * In range mode for reflowable books, (0,1,120) shows "1/120", (120,121,120) shows "120/120",
     * and (3,4,120) shows "3-4/120". Fixed layout skips the first<=0 check. With range mode off,
     * the text is always "first/count".
     */
    public void updatePageText(int intPageFirst, int intPageLast, int intPageCount) {
        if (showPageNumber) {
            if (!readerState.fixedLayout) {
                if (intPageFirst <= 0) {
                    pageNumberText.setText(String.format(Locale.getDefault(), "%d/%d", intPageLast, intPageCount));
                } else if (intPageLast > intPageCount) {
                    pageNumberText.setText(String.format(Locale.getDefault(), "%d/%d", intPageFirst, intPageCount));
                } else {
                    pageNumberText.setText(String.format(Locale.getDefault(), "%d-%d/%d", intPageFirst, intPageLast, intPageCount));
                }
            } else {
                if (intPageLast > intPageCount) {
                    pageNumberText.setText(String.format(Locale.getDefault(), "%d/%d", intPageFirst, intPageCount));
                } else {
                    pageNumberText.setText(String.format(Locale.getDefault(), "%d-%d/%d", intPageFirst, intPageLast, intPageCount));
                }
            }
        } else {
            pageNumberText.setText(String.format(Locale.getDefault(), "%d/%d", intPageFirst, intPageCount));
        }
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        nightModeButton = view.findViewById(R.id.btn_footer_night_mode);
        fontSettingButton = view.findViewById(R.id.btn_footer_font_setting);
        prevSectionButton = view.findViewById(R.id.btn_prev_section);
        nextSectionButton = view.findViewById(R.id.btn_next_section);
        progressSeekBar = view.findViewById(R.id.progress_seek_bar);
        progressText = view.findViewById(R.id.progress_text_info);
        settingBar = view.findViewById(R.id.ll_footer_setting_bar);
        brightnessSeekBar = view.findViewById(R.id.brightness_seek_bar);
        colorA = view.findViewById(R.id.color_a);
        colorB = view.findViewById(R.id.color_b);
        colorC = view.findViewById(R.id.color_c);
        colorD = view.findViewById(R.id.color_d);
        colorE = view.findViewById(R.id.color_e);
        colorF = view.findViewById(R.id.color_f);
    }

    public void setListener(ToolbarListener listener) {
        this.listener = listener;
    }

    public void setHighlighted(boolean highlighted) {
        if (highlighted) {
            highlightButton.setSelected(true);
        } else {
            highlightButton.setSelected(false);
        }
    }

    public void hideProgress() {
        progressSeekBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPanelShow() {
        // On phones, while the setting bar is up, the base show is skipped, so the bars stay
        // hidden as show() left them.
        if (DeviceHelper.isTablet() || !readerState.settingBarShown) {
            super.onPanelShow();
        }
    }

    @Override
    protected void onPanelAttach() {
        super.onPanelAttach();
    }

    @Override
    protected void onPanelDismiss() {
        // Dismissing the panel also closes the setting bar.
        super.onPanelDismiss();
        hide();
    }

    @Override
    protected void openMenu() {
        FragmentManager fm = activity.getFragmentManager();
        // Reuses a menu fragment already registered under the tag, or creates a new one. Either
        // way it is shown under the same tag.
        EpubMenuFragment epubMenuFragment = (EpubMenuFragment) fm.findFragmentByTag("tag_frag_epub_menu");

        if (epubMenuFragment != null) {
            epubMenuFragment.show(fm, "tag_frag_epub_menu");
        } else {
            epubMenuFragment = EpubMenuFragment.newInstance();
            epubMenuFragment.show(fm, "tag_frag_epub_menu");
        }
        menuButton.setSelected(true);
        hide();
    }

    @Override
    protected boolean isPanelEnabled() {
        // A global ViewerSettings flag can disable the panel.
        return !ViewerSettings.panelDisabled;
    }

    public void clearTextInfo() {
        pageNumberText.setText("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_fragment_epub_tool_bar, container, false);

        // The same ReaderState object is given to the base class through state.
        readerState = ((EpubActivity) activity).readerState;
        state = readerState;

        showPageNumber = readerState.showPageRange;

        bindViews(view);
        // The order matters: views are bound before use, values are initialised before listeners
        // attach, and visibility is applied after restoreState and initPanelState.
        initViews();
        restoreState(savedInstanceState);
        initPanelState();
        setupListeners();
        updateSettingBarVisibility();
        // Subject to the phone rule in onPanelShow: when the setting bar was left shown, the base
        // panel is not shown.
        onPanelShow();

        // Runs each time the view is created, including recreation.
        StatHelper.trackBookOpen(context, readerState.book);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick runs first in every case. Fast repeat clicks and clicks that the base
        // handles are then dropped.
        if (ClickGuard.isFastClick() || handleBaseClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_footer_font_setting:
                toggle();
                break;
            case R.id.btn_footer_night_mode:
            case R.id.color_a:
            case R.id.color_b:
            case R.id.color_c:
            case R.id.color_d:
            case R.id.color_e:
            case R.id.color_f:
                // Night mode and all six swatches share one handler, which tells them apart by id.
                handleMenuClick(v);
                break;

            case R.id.btn_prev_section:
                if (listener != null) {
                    ((ToolbarListener) listener).onPrevSection();
                }
                break;
            case R.id.btn_next_section:
                if (listener != null) {
                    ((ToolbarListener) listener).onNextSection();
                }
                break;
        }
    }
}
