/*
 * Converts dimension strings to pixels using the display's metrics.
 */
package com.elvenor.advlib.__remote__.ui.banner.json2view.view.utils;

import android.content.Context;
import android.util.TypedValue;

public class ValueUtils {
    /**
     * "30dp", "16sp" or "12px" in pixels.
     */
    public static float str2px(Context context, String value) {
        // The unit comes from the suffix; any other suffix, or none, is taken as px.
        int unit = value.endsWith("dp") ? TypedValue.COMPLEX_UNIT_DIP
                : value.endsWith("sp") ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX;
        // Lowercase letters are removed and the rest is parsed, so "1.5dp" gives 1.5; an uppercase
        // suffix fails to parse.
        float number = Float.parseFloat(value.replaceAll("[a-z]", ""));
        return TypedValue.applyDimension(unit, number, context.getResources().getDisplayMetrics());
    }
}
