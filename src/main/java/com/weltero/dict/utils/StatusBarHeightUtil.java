/*
 * Reads the platform's status_bar_height dimension in pixels and returns 0 when that resource id
 * is not found.
 */
package com.weltero.dict.utils;

import android.content.Context;

public class StatusBarHeightUtil {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
