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
        return Math.round((1.0f * value / oldRange) * newRange);
    }

    public static VideoToolbarFragment findVideoToolbar(FragmentManager fm) {
        return (VideoToolbarFragment) fm.findFragmentByTag("FRAG_VIDEO_TOOLBAR");
    }

    public static void updateMediaState(int value, int position, Book type, Playlist plugin, MediaListAdapter listener) {
        if (Playlist.canPlayAll(type) || value <= plugin.freeCount) {
            MediaItem media = MultimediaUtil.findItem(plugin, value);
            if (media.state != 2
                    && media.state != 5) {
                media.progress = position;
                if (position < 100) {
                    if (media.state != 1) {
                        media.state = 1;
                    }
                }
                if (listener != null) {
                    int index = MultimediaUtil.indexOf(listener.getItems(), value);
                    if (index >= 0) listener.refreshItem(index);
                }
            }
        }
    }

    public static void setMediaStatus(int value, int state, Playlist plugin, MediaListAdapter listener) {
        MediaItem media = MultimediaUtil.findItem(plugin, value);
        media.state = state;
        if (listener != null) {
            int index = MultimediaUtil.indexOf(listener.getItems(), value);
            if (index >= 0) listener.refreshItem(index);
        }
    }

    public static void setAllMediaStatus(int state, Playlist plugin, MediaListAdapter listener) {
        for (MediaItem media : plugin.items) {
            media.state = state;
        }
        if (listener != null) listener.refreshAll();
    }

    public static void addVideoToolbar(FragmentTransaction ft, Fragment fragment) {
        ft.add(R.id.frag_container_video_toolbar, fragment, "FRAG_VIDEO_TOOLBAR");
        ft.commit();
    }

    public static void showSecondsAsTime(TextView tvProgress, int totalSeconds) {
        int seconds = totalSeconds / 1000;
        formatTime(tvProgress, seconds);
    }

    public static void recordPlayProgress(Playlist plugin, int currentItem) {
        int playMode = plugin.mode;
        PlayRecordWorker.getInstance().savePlayRecord(plugin.id, VVPApplication.instance.member.id, playMode, currentItem, System.currentTimeMillis(), plugin.mode);
    }

    private static void formatTime(TextView tvProgress, int seconds) {
        int minute = seconds / 60;
        int second = seconds % 60;
        String sMinute = minute < 10 ? "0" + minute : minute + "";
        String sSecond = second < 10 ? "0" + second : second + "";
        String s = sMinute + ":" + sSecond;
        tvProgress.setText(s);
    }
}
