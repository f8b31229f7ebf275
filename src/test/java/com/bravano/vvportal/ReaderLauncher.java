/*
 * Builds a Book whose id, name and identifier all come from the file name. It hands the book to
 * EpubActivityTest.open, which copies the file and starts the activity. Each action is then run in
 * order and waits for the main looper before the next one starts. Last, it reads the page views
 * and draws whichever window is on top into a PNG. The activity and the latest dialog are the only
 * state the steps share, so each action acts on what the one before it left open.
 */
package com.bravano.vvportal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.viewer.activity.EpubActivity;
import com.bravano.vvportal.viewer.activity.EpubActivityTest;
import com.publish.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The reader's start (see README): puts the .epub named by -Dbook where the app keeps its books,
 * opens it in EpubActivity as the app does, carries out -Dactions, prints the page number and the
 * first line of the page, and writes a screenshot of the top window to -Dscreenshot (default
 * target/reader.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderLauncher {

    /**
     * Needs -Dbook: without it System.getProperty returns null and new File(null) throws a
     * NullPointerException before anything opens.
     */
    @Test
    public void read() throws Exception {
        File epub = new File(System.getProperty("book"));
        Book book = new Book();
        book.name = epub.getName();
        book.id = book.name;
        // Only a trailing ".epub" is removed: "novel.epub" gives "novel", and a name without that
        // suffix is kept whole.
        book.identifier = book.name.replaceFirst("\\.epub$", "");
        EpubActivity activity;
        // The stream can be closed as soon as open returns, because open copies it into the book's
        // file before it builds the activity.
        try (InputStream in = new FileInputStream(epub)) {
            activity = EpubActivityTest.open(book, in);
        }
        // -Dactions=a,b,...: a view's id name clicks it (btn_header_menu), tap:X taps the page at
        // that fraction of its width, drag:ID:X drags that bar there, item:N picks row N of the
        // open dialog's list.
        for (String action : System.getProperty("actions", "").split(",")) {
            // "drag:progress_seek_bar:0.5" splits into three parts. An unset or empty property
            // gives one empty action, which no branch acts on.
            String[] parts = action.split(":");
            if (parts[0].equals("tap")) {
                EpubActivityTest.tap(activity, Float.parseFloat(parts[1]));
            } else if (parts[0].equals("drag")) {
                // The id name is looked up at run time in the app's package, so any laid-out
                // SeekBar can be named.
                int id = activity.getResources().getIdentifier(parts[1], "id", activity.getPackageName());
                // letGo is true, so the drag ends with a release and the bar's choice takes
                // effect.
                EpubActivityTest.drag((SeekBar) activity.findViewById(id), Float.parseFloat(parts[2]), true);
            } else if (parts[0].equals("item")) {
                int row = Integer.parseInt(parts[1]);
                Dialog dialog = ShadowDialog.getLatestDialog();
                // List dialogs such as the chapter picker are AlertDialogs and are clicked through
                // their ListView. Any other dialog is taken to be the outline menu, whose
                // RecyclerView row is clicked directly. In both cases row counts laid-out
                // children.
                if (dialog instanceof AlertDialog) {
                    ListView list = ((AlertDialog) dialog).getListView();
                    list.performItemClick(list.getChildAt(row), row, row);
                } else {
                    ((ViewGroup) dialog.findViewById(R.id.rv_menu_menu)).getChildAt(row).performClick();
                }
                // Item clicks go through no helper that idles, so posted work is run here before
                // the next action.
                EpubActivityTest.idle();
            } else if (!action.isEmpty()) {
                EpubActivityTest.click(activity, activity.getResources().getIdentifier(action, "id", activity.getPackageName()));
            }
        }

        // For an empty page, split returns one empty string, so "first line:" prints blank instead
        // of failing.
        String page = ((TextView) activity.findViewById(R.id.tv_epub_page_left)).getText().toString();
        System.out.println("page: " + ((TextView) activity.findViewById(R.id.tv_page_number)).getText());
        System.out.println("first line: " + page.split("\n")[0]);

        // getLatestDialog can return a dialog that was already dismissed, so the isShowing check
        // falls back to the activity window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The default path is relative to the working directory and is made absolute so the
        // printed path can be found. Its folder must already exist, or FileOutputStream throws.
        File screenshot = new File(System.getProperty("screenshot", "target/reader.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + screenshot);
    }
}
