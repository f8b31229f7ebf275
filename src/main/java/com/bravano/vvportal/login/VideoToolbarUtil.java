/*
 * Helpers for the video toolbar fragment and the media list behind it. The toolbar is added and
 * found by one shared tag. The state methods change MediaItem entries in a Playlist and refresh
 * the matching adapter rows, and the remaining methods format elapsed time or save a play record
 * for the current member.
 */
package com.bravano.vvportal.login;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.widget.TextView;

import com.publish.portal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.multimedia.MultimediaUtil;
import com.bravano.vvportal.multimedia.adapter.MediaListAdapter;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.model.Playlist;
import com.bravano.vvportal.multimedia.video.VideoToolbarFragment;

public class VideoToolbarUtil {
    public static int scaleToRange(int value, int oldRange, int newRange) {
        // Divides in float so a ratio below one is not truncated to zero: value 30 with oldRange
        // 60 and newRange 100 gives 0.5 times 100, which is 50. An oldRange of 0 yields an
        // infinite or NaN ratio before rounding.
        return Math.round((1.0f * value / oldRange) * newRange);
    }

    public static VideoToolbarFragment findVideoToolbar(FragmentManager fm) {
        // The tag must match the one addVideoToolbar uses; null comes back when no such fragment
        // is attached.
        return (VideoToolbarFragment) fm.findFragmentByTag("FRAG_VIDEO_TOOLBAR");
    }

    public static void updateMediaState(int value, int position, Book book, Playlist playlist, MediaListAdapter adapter) {
        if (Playlist.canPlayAll(book) || value <= playlist.freeCount) {
            MediaItem media = MultimediaUtil.findItem(playlist, value);
            // Items in state 2 or 5 are left as they are. Any other item takes the new progress,
            // and progress below 100 also puts it in state 1.
            if (media.state != 2
                    && media.state != 5) {
                media.progress = position;
                if (position < 100) {
                    if (media.state != 1) {
                        media.state = 1;
                    }
                }
                if (adapter != null) {
                    // The adapter row is looked up by value instead of being assumed, and only a
                    // found row, index 0 or more, is refreshed.
                    int index = MultimediaUtil.indexOf(adapter.getItems(), value);
                    if (index >= 0) adapter.refreshItem(index);
                }
            }
        }
    }

    public static void setMediaStatus(int value, int state, Playlist playlist, MediaListAdapter adapter) {
        MediaItem media = MultimediaUtil.findItem(playlist, value);
        media.state = state;
        if (adapter != null) {
            int index = MultimediaUtil.indexOf(adapter.getItems(), value);
            if (index >= 0) adapter.refreshItem(index);
        }
    }

    public static void setAllMediaStatus(int state, Playlist playlist, MediaListAdapter adapter) {
        for (MediaItem media : playlist.items) {
            media.state = state;
        }
        if (adapter != null) adapter.refreshAll();
    }

    public static void addVideoToolbar(FragmentTransaction ft, Fragment fragment) {
        ft.add(R.id.frag_container_video_toolbar, fragment, "FRAG_VIDEO_TOOLBAR");
        ft.commit();
    }

    public static void showSecondsAsTime(TextView tvProgress, int millis) {
        // Milliseconds are truncated to whole seconds: 125999 gives 125, which shows as "02:05".
        int seconds = millis / 1000;
        formatTime(tvProgress, seconds);
    }

    public static void recordPlayProgress(Playlist playlist, int currentItem) {
        // Reads the member stored on the application, such as the one
        // ThirdPartyLogin.saveLoginUser sets, so a member must be present before this runs.
        PlayRecordWorker.getInstance().savePlayRecord(playlist.id, VVPApplication.instance.member.id, playlist.mode, currentItem, System.currentTimeMillis(), playlist.mode);
    }

    private static void formatTime(TextView tvProgress, int seconds) {
        int minute = seconds / 60;
        int second = seconds % 60;
        // Both parts are zero-padded to two digits, but minutes are not capped: 6000 seconds shows
        // as "100:00".
        String sMinute = minute < 10 ? "0" + minute : minute + "";
        String sSecond = second < 10 ? "0" + second : second + "";
        String s = sMinute + ":" + sSecond;
        tvProgress.setText(s);
    }
}
