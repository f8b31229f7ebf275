/*
 * Static helpers shared by the other reader tests and by ReaderLauncher, followed by tests of
 * opening, layout and page turning. open copies a book to where the app looks for it and starts
 * EpubActivity. The input helpers send clicks, taps and drags, and every helper ends with idle so
 * pending work and animations finish before the caller asserts. text, pageNumber and toolbar read
 * state back from views and fragments.
 */
package com.bravano.vvportal.viewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.book.BookHelper;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.viewer.epub.model.BookmarkItem;
import com.bravano.vvportal.viewer.epub.toolbar.ReaderToolbarFragment;
import com.publish.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EpubActivityTest {

    /** Opens a test book from src/test/resources/books. */
    public static EpubActivity open(String resource, int trialPages) throws Exception {
        // The tests pass a trialPages of 0 for books read in full.
        Book book = new Book();
        book.id = resource;
        book.name = resource;
        book.identifier = resource;
        book.trialPages = trialPages;
        // getResourceAsStream returns null for a missing resource, and Files.copy then throws a
        // NullPointerException.
        try (InputStream in = EpubActivityTest.class.getResourceAsStream("/books/" + resource + ".epub")) {
            return open(book, in);
        }
    }

    /** Puts the .epub where the app keeps the book's file and opens the book as the app does. */
    public static EpubActivity open(Book book, InputStream epub) throws Exception {
        // The path comes from BookHelper, so the file lands where EpubActivity will look for it.
        // mkdirs creates the folders in a fresh sandbox.
        File file = new File(BookHelper.getFilePath(book));
        file.getParentFile().mkdirs();
        // REPLACE_EXISTING lets a test open the same book twice, which the reopening tests do.
        Files.copy(epub, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Intent intent = new Intent(VVPApplication.instance, EpubActivity.class).putExtra(EpubActivity.EXTRA_BOOK, book);
        // setup runs create, start and resume and makes the activity visible.
        EpubActivity activity = Robolectric.buildActivity(EpubActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Lets posted work and animations finish, and the click guard's interval pass. */
    public static void idle() {
        // The main looper is paused in these tests, so posted work runs only here, while its clock
        // moves on by one second. Clicks made one after another rely on that second having passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static void click(EpubActivity activity, int id) {
        // performClick skips touch handling and calls the view's click listener directly.
        activity.findViewById(id).performClick();
        idle();
    }

    /** A tap on the window at a fraction of its width, a third of the way down, below the top bar. */
    public static void tap(EpubActivity activity, float x) {
        View window = activity.getWindow().getDecorView();
        // Down and up at the same point make a tap, not a swipe: with a 720-pixel-wide window, 0.9
        // puts it at x = 648.
        touch(window, MotionEvent.ACTION_DOWN, window.getWidth() * x, window.getHeight() / 3f);
        touch(window, MotionEvent.ACTION_UP, window.getWidth() * x, window.getHeight() / 3f);
        idle();
    }

    public static void touch(View view, int action, float x, float y) {
        // downTime and eventTime are both "now", and the metaState is 0. The event is not
        // recycled.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Presses the bar at a fraction of its width, drags there, and lets go unless told not to. */
    public static void drag(SeekBar bar, float x, boolean letGo) {
        // The bar takes its value from where it is touched, so pressing and moving at the same
        // fraction sets that value. With letGo false the bar is still being dragged, so a test can
        // look at its in-drag state.
        float px = bar.getWidth() * x;
        touch(bar, MotionEvent.ACTION_DOWN, px, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, px, bar.getHeight() / 2f);
        if (letGo) {
            touch(bar, MotionEvent.ACTION_UP, px, bar.getHeight() / 2f);
        }
        idle();
    }

    public static String text(EpubActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String pageNumber(EpubActivity activity) {
        return text(activity, R.id.tv_page_number);
    }

    public static ReaderToolbarFragment toolbar(EpubActivity activity) {
        // Returns null if the toolbar fragment has not been added.
        return (ReaderToolbarFragment) activity.getFragmentManager().findFragmentByTag(EpubActivity.TAG_TOOL_BAR);
    }

    @Test
    public void opensBookOnFirstPageWithOutlineAndToolbar() throws Exception {
        EpubActivity activity = open("reflow", 0);

        assertTrue(activity.isPageLoaded());
        // The whole first page, so chapter one fits on page 1.
        assertEquals("Chapter One\n\nShort & sweet.", text(activity, R.id.tv_epub_page_left));
        int count = activity.readerState.bookmarkItems.size();
        assertEquals(5, count);
        BookmarkItem last = activity.readerState.bookmarkItems.get(4);
        assertEquals("Three", last.title);
        assertTrue(last.page > 3);
        // The count after the slash equals the page where the last outline entry starts, so
        // "Three" takes up only the book's final page.
        assertEquals("1/" + last.page, pageNumber(activity));
        assertEquals("Two A", activity.readerState.bookmarkItems.get(2).title);
        assertEquals(1, activity.readerState.bookmarkItems.get(2).level);
        assertEquals(2, activity.readerState.bookmarkItems.get(3).level);
        // "Two A i" starts on page 2, the same page where chapter two starts.
        assertEquals(2, activity.readerState.bookmarkItems.get(3).page);
        assertFalse(activity.readerState.fixedLayout);
        assertTrue(toolbar(activity).isAdded());
    }

    @Test
    public void fixedLayoutBookHasOnePageEachChapterAndTheNcxOutline() throws Exception {
        // A pre-paginated book: two chapters make two pages, and the outline comes from its NCX.
        EpubActivity activity = open("fixed", 0);

        assertTrue(activity.readerState.fixedLayout);
        assertEquals("1/2", pageNumber(activity));
        assertEquals("Cover", activity.readerState.bookmarkItems.get(0).title);
        BookmarkItem picture = activity.readerState.bookmarkItems.get(1);
        assertEquals("Picture", picture.title);
        assertEquals(1, picture.level);
        assertEquals(2, picture.page);
        tap(activity, 0.9f);
        assertEquals("Picture page", text(activity, R.id.tv_epub_page_left));
    }

    @Test
    public void tapsOnTheSidesTurnPagesWithinTheBook() throws Exception {
        EpubActivity activity = open("reflow", 0);

        // A left tap on page 1 stays there, because turning back does not wrap to the end.
        tap(activity, 0.1f);
        assertEquals(1, activity.readerState.currentPage);
        tap(activity, 0.9f);
        tap(activity, 0.9f);
        assertEquals(3, activity.readerState.currentPage);
        assertTrue(pageNumber(activity).startsWith("3/"));
        tap(activity, 0.1f);
        assertEquals(2, activity.readerState.currentPage);
    }

    @Test
    public void missingBookFileClosesTheReader() {
        // The identifier names no file that was copied, so the book's file is missing.
        Book book = new Book();
        book.identifier = "missing";
        Intent intent = new Intent(VVPApplication.instance, EpubActivity.class).putExtra(EpubActivity.EXTRA_BOOK, book);
        EpubActivity activity = Robolectric.buildActivity(EpubActivity.class, intent).setup().get();

        // The reader gives up while it is created and finishes, showing the open-failed toast.
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.viewer_open_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void tabletShowsFacingPagesAndPageTextFollowsTheRangeRules() throws Exception {
        EpubActivity activity = open("reflow", 0);
        int count = activity.readerState.bookmarkItems.get(4).page;

        assertEquals("1-2/" + count, pageNumber(activity));
        assertTrue(text(activity, R.id.tv_epub_page_right).startsWith("Chapter Two"));
        // A right tap moves on by a whole pair, from pages 1–2 to page 3.
        tap(activity, 0.9f);
        assertEquals(3, activity.readerState.currentPage);

        ReaderToolbarFragment toolbar = toolbar(activity);
        // updatePageText(left, right, total) on a reflowable book shows one number: (0, 1, 10)
        // gives "1/10", and a range past the total, (10, 11, 10), gives "10/10".
        toolbar.updatePageText(0, 1, 10);
        assertEquals("1/10", pageNumber(activity));
        toolbar.updatePageText(10, 11, 10);
        assertEquals("10/10", pageNumber(activity));
        // Setting the field directly changes the rule without reloading the book. A fixed-layout
        // book shows the range "0-1/10" and "3-4/10", but still only "10/10" when the right page
        // is past the total.
        activity.readerState.fixedLayout = true;
        toolbar.updatePageText(0, 1, 10);
        assertEquals("0-1/10", pageNumber(activity));
        toolbar.updatePageText(10, 11, 10);
        assertEquals("10/10", pageNumber(activity));
        toolbar.updatePageText(3, 4, 10);
        assertEquals("3-4/10", pageNumber(activity));
    }

    @Test
    public void phoneShowsOnlyTheFirstPageOfARange() throws Exception {
        // On a phone, even a fixed-layout book shows only the first number of a range.
        EpubActivity activity = open("fixed", 0);

        toolbar(activity).updatePageText(3, 4, 10);
        assertEquals("3/10", pageNumber(activity));
    }
}
