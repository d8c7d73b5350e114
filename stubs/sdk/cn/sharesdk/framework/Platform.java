/*
 * Unlike ShareSDK's Platform, whose share() hands the content to the platform's app or service,
 * nothing is sent anywhere here. setText, setTitleUrl, setComment, setSiteUrl and setSite discard
 * their values, while ShareSDK's ShareParams keeps them.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

/**
 * Stand-in for the ShareSDK social-sharing library (not served here). No sharing service is
 * reached: share() logs what it is given, checks that what is to be shared is there (the image or
 * file named by a local path) and reports the result to the listener on the main thread,
 * onComplete when it is, onError when not.
 */
public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_FILE = 8;
    public static final int ACTION_SHARE = 9;

    private final String mName;
    private PlatformActionListener mListener;

    Platform(String name) {
        mName = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void share(ShareParams params) {
        Log.i("ShareSDK", mName + " share type " + params.getShareType() + " " + params.getTitle()
                + " image " + params.getImagePath() + " file " + params.getFilePath());
        final PlatformActionListener listener = mListener;
        if (listener == null) {
            return;
        }
        String missing = missing(params.getImagePath());
        if (missing == null && params.getShareType() == SHARE_FILE) {
            missing = TextUtils.isEmpty(params.getFilePath()) ? "no file" : missing(params.getFilePath());
        }
        final String error = missing;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                } else {
                    listener.onError(Platform.this, ACTION_SHARE, new IllegalArgumentException(mName + ": " + error));
                }
            }
        });
    }

    private static String missing(String path) {
        return TextUtils.isEmpty(path) || new File(path).isFile() ? null : "no file " + path;
    }

    public static class ShareParams {
        private int mShareType;
        private String mTitle, mUrl, mImageUrl, mImagePath, mFilePath;

        public void setShareType(int shareType) { mShareType = shareType; }
        public int getShareType() { return mShareType; }
        public void setTitle(String title) { mTitle = title; }
        public String getTitle() { return mTitle; }
        public void setText(String text) { }
        public void setUrl(String url) { mUrl = url; }
        public String getUrl() { return mUrl; }
        public void setImageUrl(String imageUrl) { mImageUrl = imageUrl; }
        public String getImageUrl() { return mImageUrl; }
        public void setTitleUrl(String titleUrl) { }
        public void setImagePath(String imagePath) { mImagePath = imagePath; }
        public String getImagePath() { return mImagePath; }
        public void setComment(String comment) { }
        public void setSiteUrl(String siteUrl) { }
        public void setSite(String site) { }
        public void setFilePath(String filePath) { mFilePath = filePath; }
        public String getFilePath() { return mFilePath; }
    }
}
