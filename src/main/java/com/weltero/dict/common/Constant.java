package com.weltero.dict.common;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.weltero.dict.App;

import java.io.File;

/**
 * Values shared by the whole app. Screen metrics and storage paths are computed once, when the
 * class is first used (App.onCreate has set the instance by then).
 */
public class Constant {
    public static boolean TRACE = false;

    public static String UMENG_KEY = "dict";

    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    // Pixels per design unit: the design is 360 x 640, so a 720 x 1280 screen gives 2.
    public static float SCALE_X;
    public static float SCALE_Y;

    public static String LOG_DIR;
    public static String SD_VOICE;
    // Ends with "/": callers append names directly.
    public static String SD_DOWNLOAD;
    public static String SD_IMAGE;
    public static String SD_SHARE_IMAGE1;
    public static String SD_SHARE_IMAGE2;

    /**
     * Words per subject, indexed [catid - 1][level]; column 0 is the whole subject. They match
     * the server's word books (stubs/server/seed.txt, the S lines).
     */
    public static int[][] SUBJECT_WORDS = {
            {125, 25, 25, 25, 25, 25},
            {125, 25, 25, 25, 25, 25},
            {125, 25, 25, 25, 25, 25},
            {125, 25, 25, 25, 25, 25},
            {125, 25, 25, 25, 25, 25},
    };

    static {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        SCREEN_WIDTH = Math.min(dm.widthPixels, dm.heightPixels);
        SCREEN_HEIGHT = Math.max(dm.widthPixels, dm.heightPixels);
        SCALE_X = SCREEN_WIDTH / 360f;
        SCALE_Y = SCREEN_HEIGHT / 640f;

        File root = App.getInstance().getExternalFilesDir(null);
        if (root == null) {
            root = App.getInstance().getFilesDir();
        }
        LOG_DIR = mkdirs(new File(root, "log"));
        SD_VOICE = mkdirs(new File(root, "voice"));
        SD_DOWNLOAD = mkdirs(new File(root, "download")) + "/";
        SD_IMAGE = mkdirs(new File(root, "image"));
        SD_SHARE_IMAGE1 = SD_IMAGE + "/share1.png";
        SD_SHARE_IMAGE2 = SD_IMAGE + "/share2.png";
    }

    private static String mkdirs(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
