/*
 * Maps a book to the path of its .epub file under the app's private files directory; the file is
 * neither checked nor created here.
 */
package com.bravano.vvportal.book;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.entity.Book;

import java.io.File;

public class BookHelper {

    /**
     * A book's .epub file lies in the app's books folder, named by the book's identifier.
     */
    public static String getFilePath(Book book) {
        return new File(new File(VVPApplication.instance.getFilesDir(), "books"), book.identifier + ".epub").getPath();
    }
}
