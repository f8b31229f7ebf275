package com.bravano.vvportal;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.book.BookHelper;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.viewer.activity.EpubActivity;
import com.publish.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The reader's start (see README): puts the .epub named by -Dbook where the app keeps its books,
 * opens it in EpubActivity as the app does, prints the page number and the first line of the
 * page, and writes a screenshot of the window to -Dscreenshot (default target/reader.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderLauncher {

    @Test
    public void read() throws Exception {
        File epub = new File(System.getProperty("book"));
        Book book = new Book();
        book.name = epub.getName();
        book.id = book.name;
        book.identifier = book.name.replaceFirst("\\.epub$", "");
        File file = new File(BookHelper.getFilePath(book));
        file.getParentFile().mkdirs();
        Files.copy(epub.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);

        Intent intent = new Intent(VVPApplication.instance, EpubActivity.class).putExtra(EpubActivity.EXTRA_BOOK, book);
        EpubActivity activity = Robolectric.buildActivity(EpubActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        String page = ((TextView) activity.findViewById(R.id.tv_epub_page_left)).getText().toString();
        System.out.println("page: " + ((TextView) activity.findViewById(R.id.tv_page_number)).getText());
        System.out.println("first line: " + page.split("\n")[0]);

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File screenshot = new File(System.getProperty("screenshot", "target/reader.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + screenshot);
    }
}
