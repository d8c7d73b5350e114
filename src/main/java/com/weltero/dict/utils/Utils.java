/*
 * Small helpers for lenient number parsing, mobile-number checks and dp-to-pixel conversion.
 */
package com.weltero.dict.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class Utils {

    /**
     * 0 for null or a non-number.
     */
    public static int parseInt(String value) {
        try {
            // Surrounding spaces are trimmed first. A null value throws inside the try and yields
            // 0, like text such as 12a.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float parseFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhone(String phone) {
        // matches needs the whole string to fit, so 13812345678 passes, while a leading + or a
        // twelfth digit fails.
        return phone != null && phone.matches("1\\d{10}");
    }

    public static int dpToPx(float dp, Resources resources) {
        // The fractional result is truncated: 1.5dp at density 3 is 4.5 and becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
