/*
 * Records a book being opened by writing its id and name to the Android log; the context argument
 * is not read.
 */
package com.bravano.vvportal.util;

import android.content.Context;
import android.util.Log;

import com.bravano.vvportal.entity.Book;

/**
 * Stand-in for the statistics service, which is not part of this build: it only logs the event.
 */
public class StatHelper {

    public static void trackBookOpen(Context context, Book book) {
        Log.i("StatHelper", "book open: " + book.id + " " + book.name);
    }
}
