/*
 * Tests the two ways of moving by chapter and the trial limit, all on the "reflow" test book. The
 * outline menu is a DialogFragment tagged "tag_frag_epub_menu" that holds a RecyclerView. The
 * chapter picker is a DialogFragment tagged "tag_dialog_chapter" that wraps an AlertDialog list.
 * The helpers find the menu, its list and one row's title, so they only work while the menu is
 * added.
 */
package com.bravano.vvportal.viewer.activity;

import static com.bravano.vvportal.viewer.activity.EpubActivityTest.click;
import static com.bravano.vvportal.viewer.activity.EpubActivityTest.idle;
import static com.bravano.vvportal.viewer.activity.EpubActivityTest.open;
import static com.bravano.vvportal.viewer.activity.EpubActivityTest.pageNumber;
import static com.bravano.vvportal.viewer.activity.EpubActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.publish.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentsAndTrialTest {

    /**
     * Returns null once the menu has been dismissed and removed, which the first test relies on.
     */
    private static DialogFragment menu(EpubActivity activity) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("tag_frag_epub_menu");
    }

    /**
     * Call only after the menu button has opened the menu; otherwise menu returns null and this
     * throws.
     */
    private static RecyclerView outline(EpubActivity activity) {
        return (RecyclerView) menu(activity).getDialog().findViewById(R.id.rv_menu_menu);
    }

    /**
     * The position counts laid-out children, so it only matches the outline index while every row
     * is on screen.
     */
    private static TextView title(RecyclerView outline, int position) {
        return (TextView) outline.getChildAt(position).findViewById(R.id.tv_viewer_bookmark_title);
    }

    @Test
    public void menuListsTheOutlineAndMovesTheReaderThere() throws Exception {
        EpubActivity activity = open("reflow", 0);

        click(activity, R.id.btn_header_menu);
        assertTrue(activity.findViewById(R.id.btn_header_menu).isSelected());
        RecyclerView outline = outline(activity);
        // Indentation is two spaces per level: "Two A" is at level 1 and gets two spaces, "Two A
        // i" is at level 2 and gets four.
        assertEquals(5, outline.getChildCount());
        assertEquals("  Two A", title(outline, 2).getText().toString());
        assertEquals("    Two A i", title(outline, 3).getText().toString());

        // Row 4 is the last entry, "Three".
        outline.getChildAt(4).performClick();
        idle();
        assertTrue(text(activity, R.id.tv_epub_page_left).startsWith("Chapter Three"));
        assertNull(menu(activity));
        assertFalse(activity.findViewById(R.id.btn_header_menu).isSelected());
    }

    @Test
    public void chapterDialogMarksTheChapterAndMovesTheReader() throws Exception {
        EpubActivity activity = open("reflow", 0);
        // One press moves to chapter two. Chapters count from 0, so the dialog should check
        // position 1 out of three.
        click(activity, R.id.btn_next_section);

        click(activity, R.id.btn_header_chapter);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("tag_dialog_chapter");
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        assertEquals(3, list.getCount());
        assertEquals(1, list.getCheckedItemPosition());
        assertEquals("Three", list.getItemAtPosition(2));

        // The view, position 2 and id 2 are passed, just as a real list click would pass them.
        list.performItemClick(list.getChildAt(2), 2, 2);
        idle();
        assertTrue(text(activity, R.id.tv_epub_page_left).startsWith("Chapter Three"));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void trialShowsNoPagePastItsLimit() throws Exception {
        // A trial of 3 pages, so page 3 is the last one that can be shown.
        EpubActivity activity = open("reflow", 3);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.progress_seek_bar);
        // The bar runs from 0 to max, so the total page count is max + 1: a max of 9 shows "/10".
        String count = "/" + (bar.getMax() + 1);

        // The first press reaches chapter two on page 2. The second would go to chapter three,
        // which starts past page 3, and the reader ends on page 3, the limit.
        click(activity, R.id.btn_next_section);
        click(activity, R.id.btn_next_section);
        assertEquals("3" + count, pageNumber(activity));
        // Choosing the last bar position is held to the limit in the same way.
        activity.onProgressChosen(bar.getMax());
        assertEquals("3" + count, pageNumber(activity));

        click(activity, R.id.btn_header_menu);
        RecyclerView outline = outline(activity);
        TextView three = title(outline, 4);
        // A row whose chapter starts past the limit takes the invalid colour, while row 0 keeps
        // the normal one.
        assertEquals(activity.getColor(R.color.text_outline_title_invalid), three.getCurrentTextColor());
        assertEquals(activity.getColor(R.color.text_outline_title), title(outline, 0).getCurrentTextColor());
        outline.getChildAt(0).performClick();
        idle();
        assertEquals("1" + count, pageNumber(activity));
        click(activity, R.id.btn_header_menu);
        // Picking a row past the limit neither moves the reader nor closes the menu.
        outline(activity).getChildAt(4).performClick();
        idle();
        assertEquals("1" + count, pageNumber(activity));
        assertTrue(menu(activity).getDialog().isShowing());
    }
}
