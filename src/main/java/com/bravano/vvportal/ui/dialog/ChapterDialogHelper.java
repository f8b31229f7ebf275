/*
 * Shows a single-choice dialog of an EPUB's chapter titles, with the reader's current chapter
 * checked, and reports the tapped index to the hosting activity. show packs only the file path,
 * title and chapter into the arguments, so the dialog can be rebuilt from them after recreation.
 * onCreateDialog reopens the book to read the titles each time it is built, and a read failure
 * leaves an empty list rather than closing the dialog.
 */
package com.bravano.vvportal.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bravano.vvportal.viewer.epub.model.EpubBook;

import java.io.IOException;

/**
 * 章节列表: the chapters of a book's .epub file, the reader's chapter checked. The chosen chapter
 * goes to the activity, which implements {@link ChapterChosenListener}.
 */
public class ChapterDialogHelper {
    private static final String TAG_DIALOG = "tag_dialog_chapter";
    private static final String ARG_FILE_PATH = "file_path";
    private static final String ARG_NAME = "name";
    private static final String ARG_CHAPTER = "chapter";

    public interface ChapterChosenListener {
        void onChapterChosen(int chapter);
    }

    /**
     * The owner, identifier, id and the other leading arguments name the book to its callers; the
     * list itself needs only the file, the title and the current chapter.
     */
    public static void show(FragmentManager fm, boolean option, int extraA, int extraB, String ownerId,
                            String ownerIdentifier, int type, String identifier, String id, String filePath,
                            String name, int currentChapter, int currentPage) {
        Bundle args = new Bundle();
        args.putString(ARG_FILE_PATH, filePath);
        args.putString(ARG_NAME, name);
        args.putInt(ARG_CHAPTER, currentChapter);
        ChapterDialog dialog = new ChapterDialog();
        dialog.setArguments(args);
        dialog.show(fm, TAG_DIALOG);
    }

    public static class ChapterDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String[] titles;
            try {
                // Only the package and table of contents are read here; chapter text is never
                // loaded for the list.
                titles = EpubBook.open(getArguments().getString(ARG_FILE_PATH)).chapterTitles.toArray(new String[0]);
            } catch (IOException e) {
                // An unreadable file gives a dialog with its title and no items.
                titles = new String[0];
            }
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getArguments().getString(ARG_NAME))
                    .setSingleChoiceItems(titles, getArguments().getInt(ARG_CHAPTER), new DialogInterface.OnClickListener() {
                        // which is the tapped row's index and so the chapter index; the hosting
                        // activity must implement ChapterChosenListener or the cast throws.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((ChapterChosenListener) getActivity()).onChapterChosen(which);
                            dismiss();
                        }
                    })
                    .create();
        }
    }
}
