/*
 * Converts the display's size in pixels to dp by dividing by density and rounding to the nearest
 * whole number.
 */
package app.base.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {
    /** The screen's width and height in dp. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 1080 px at density 3.0 gives 360 dp; at density 2.625 it gives 411.43, which rounds to
        // 411.
        return new int[]{Math.round(metrics.widthPixels / metrics.density),
                Math.round(metrics.heightPixels / metrics.density)};
    }
}
