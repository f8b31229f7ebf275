/*
 * Tests the reader toolbar on the "reflow" book: tapping the middle to show or hide the bars, the
 * setting bar, page colours and night mode, brightness, the progress bar and the chapter buttons.
 * Each test acts through the EpubActivityTest helpers and then reads visibility, selection and
 * colour from the views. The reopening checks open a second activity in the same test, so the
 * colour and brightness they find were kept outside the first activity.
 */
package com.bravano.vvportal.viewer.activity;

import static com.bravano.vvportal.viewer.activity.EpubActivityTest.click;
import static com.bravano.vvportal.viewer.activity.EpubActivityTest.drag;
import static com.bravano.vvportal.viewer.activity.EpubActivityTest.idle;
import static com.bravano.vvportal.viewer.activity.EpubActivityTest.open;
import static com.bravano.vvportal.viewer.activity.EpubActivityTest.pageNumber;
import static com.bravano.vvportal.viewer.activity.EpubActivityTest.tap;
import static com.bravano.vvportal.viewer.activity.EpubActivityTest.text;
import static com.bravano.vvportal.viewer.activity.EpubActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.publish.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderToolbarTest {

    private static int visibility(EpubActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * The page layout's background must be a plain ColorDrawable, or the cast throws.
     */
    private static int pageColor(EpubActivity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.ll_epub_page).getBackground()).getColor();
    }

    @Test
    public void tapOnPageTogglesBarsAndFontButtonTogglesSettingBar() throws Exception {
        EpubActivity activity = open("reflow", 0);
        assertEquals(View.VISIBLE, visibility(activity, R.id.ll_header_bar));

        // A tap in the middle shows or hides the bars; taps at 0.1 and 0.9 turn pages instead.
        tap(activity, 0.5f);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.ll_header_bar));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.ll_footer_bar));
        tap(activity, 0.5f);
        assertEquals(View.VISIBLE, visibility(activity, R.id.ll_header_bar));
        assertEquals(View.VISIBLE, visibility(activity, R.id.ll_footer_bar));

        click(activity, R.id.btn_footer_font_setting);
        assertEquals(View.VISIBLE, visibility(activity, R.id.ll_footer_setting_bar));
        assertTrue(activity.findViewById(R.id.btn_footer_font_setting).isSelected());
        // On a phone the setting bar takes the bars' place.
        assertEquals(View.INVISIBLE, visibility(activity, R.id.ll_header_bar));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.ll_footer_bar));

        // There a tap on the page closes it, and the next one brings the bars back.
        tap(activity, 0.5f);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.ll_footer_setting_bar));
        assertFalse(activity.findViewById(R.id.btn_footer_font_setting).isSelected());
        tap(activity, 0.5f);
        assertEquals(View.VISIBLE, visibility(activity, R.id.ll_footer_bar));

        // The first click opens the setting bar and the second closes it again.
        click(activity, R.id.btn_footer_font_setting);
        click(activity, R.id.btn_footer_font_setting);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.ll_footer_setting_bar));
    }

    @Test
    public void swatchesAndNightModeColourThePageAndTheColourComesBack() throws Exception {
        EpubActivity activity = open("reflow", 0);
        // The first swatch, color_a, is selected by default.
        assertEquals(Color.parseColor("#f6f5f1"), pageColor(activity));
        assertTrue(activity.findViewById(R.id.color_a).isSelected());

        click(activity, R.id.color_c);
        assertEquals(Color.parseColor("#f0e2cd"), pageColor(activity));
        assertTrue(activity.findViewById(R.id.color_c).isSelected());
        assertFalse(activity.findViewById(R.id.color_a).isSelected());

        // Night mode paints the page black and clears the swatch selection.
        click(activity, R.id.btn_footer_night_mode);
        assertEquals(Color.BLACK, pageColor(activity));
        assertTrue(activity.findViewById(R.id.btn_footer_night_mode).isSelected());
        assertFalse(activity.findViewById(R.id.color_c).isSelected());
        // Turning night mode off brings back the last swatch chosen, c, not the default a.
        click(activity, R.id.btn_footer_night_mode);
        assertEquals(Color.parseColor("#f0e2cd"), pageColor(activity));
        assertTrue(activity.findViewById(R.id.color_c).isSelected());

        // The reopened reader shows swatch c, so the choice outlives the first activity.
        EpubActivity reopened = open("reflow", 0);
        assertEquals(Color.parseColor("#f0e2cd"), pageColor(reopened));
        assertTrue(reopened.findViewById(R.id.color_c).isSelected());
    }

    @Test
    public void brightnessBarSetsTheWindowAndIsRestored() throws Exception {
        EpubActivity activity = open("reflow", 0);
        // The brightness bar sits in the setting bar, which is opened first.
        click(activity, R.id.btn_footer_font_setting);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.brightness_seek_bar);

        // 0.9 of a bar running to 255 is about 229. The test only asks for more than 200, because
        // the bar's padding shifts the value.
        drag(bar, 0.9f, true);
        int brightness = bar.getProgress();
        assertTrue(brightness > 200);
        // The window brightness is progress divided by 255: 229 gives about 0.898.
        assertEquals(brightness / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        EpubActivity reopened = open("reflow", 0);
        // When the book is reopened, both the bar and the window get the saved value back.
        assertEquals(brightness, ((SeekBar) reopened.findViewById(R.id.brightness_seek_bar)).getProgress());
        assertEquals(brightness / 255f, reopened.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void progressDragShowsChapterTitleAndReleaseMovesThere() throws Exception {
        EpubActivity activity = open("reflow", 0);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.progress_seek_bar);
        int count = bar.getMax() + 1;

        // Holding at the far end without letting go shows the title of the chapter there, "Three".
        drag(bar, 1f, false);
        assertEquals(View.VISIBLE, visibility(activity, R.id.progress_text_info));
        assertEquals("Three", text(activity, R.id.progress_text_info));
        // Letting go at full width chooses the last position, hides the label and moves the reader
        // there.
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth(), bar.getHeight() / 2f);
        idle();
        assertEquals(View.GONE, visibility(activity, R.id.progress_text_info));
        // The last position is the last page, so the counter reads count/count.
        assertEquals(count + "/" + count, pageNumber(activity));
        assertEquals("Chapter Three\n\nThe end.", text(activity, R.id.tv_epub_page_left));
    }

    @Test
    public void chapterButtonsMoveToChapterStartsAndStopAtTheEnds() throws Exception {
        EpubActivity activity = open("reflow", 0);

        // At the first chapter, previous stays on page 1.
        click(activity, R.id.btn_prev_section);
        assertEquals(1, activity.readerState.currentPage);
        click(activity, R.id.btn_next_section);
        assertTrue(text(activity, R.id.tv_epub_page_left).startsWith("Chapter Two"));
        assertTrue(pageNumber(activity).startsWith("2/"));
        // The first press reaches chapter three, the last one. The second changes nothing, so
        // previous then returns to chapter two's first page, page 2.
        click(activity, R.id.btn_next_section);
        click(activity, R.id.btn_next_section);
        assertTrue(text(activity, R.id.tv_epub_page_left).startsWith("Chapter Three"));
        click(activity, R.id.btn_prev_section);
        assertTrue(pageNumber(activity).startsWith("2/"));
    }
}
