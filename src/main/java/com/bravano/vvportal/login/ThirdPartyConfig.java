/*
 * Looks up a cached thumbnail for an image URL and checks whether login and push settings hold
 * usable values. loadThumbnail reads the application's memory cache, falls back to its disk cache,
 * and scales any hit. isXgPushConfigured reads two string resources and rejects empty values or
 * "-1".
 */
package com.bravano.vvportal.login;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.publish.portal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.util.ImageKeyUtil;

public class ThirdPartyConfig {

    public static Bitmap loadThumbnail(String url) {
        Bitmap thumbnail = null;
        if (!TextUtils.isEmpty(url)) {
            // The same derived key addresses both caches, and the disk cache is read only after a
            // memory miss.
            String imgKey = ImageKeyUtil.toKey(url);
            thumbnail = VVPApplication.instance.memoryCache.get(imgKey);
            if (thumbnail == null) {
                thumbnail = VVPApplication.instance.diskCache.get(imgKey);
            }
            if (thumbnail != null) {
                // A hit from either cache is resampled with filtering to 100 by 100 pixels; an
                // empty URL or a miss in both caches returns null.
                thumbnail = Bitmap.createScaledBitmap(thumbnail, 100, 100, true);
            }
        }
        return thumbnail;
    }

    public static boolean isFirstKeyValid() {
        return !TextUtils.isEmpty("-1") && !"-1".equals("-1");
    }

    public static boolean isSecondKeyValid() {
        return !TextUtils.isEmpty("-1") && !"-1".equals("-1");
    }

    public static boolean isBothKeysValid() {
        return !TextUtils.isEmpty("-1") && !"-1".equals("-1") &&
                !TextUtils.isEmpty("-1") && !"-1".equals("-1");
    }

    public static boolean isQqAppIdSet() {
        return !TextUtils.isEmpty("YOUR_QQ_APP_ID") && !"YOUR_QQ_APP_ID".equals("-1");
    }

    public static boolean isXgPushConfigured() {
        String accessKey = VVPApplication.instance.getString(R.string.xg_access_key);
        String accessId = VVPApplication.instance.getString(R.string.xg_access_id);
        // Both resources must be set: an empty value or the literal "-1" in either one makes the
        // result false.
        return !TextUtils.isEmpty(accessKey) && !accessKey.equals("-1") &&
                !TextUtils.isEmpty(accessId) && !accessId.equals("-1");
    }
}
