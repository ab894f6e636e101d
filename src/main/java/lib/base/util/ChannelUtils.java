/*
 * Reports the channel from BuildConfig, so it is fixed for each build flavor.
 */
package lib.base.util;

import android.content.Context;

import com.welsatra.android.BuildConfig;

public class ChannelUtils {
    /** The distribution channel, which is the build's flavor. */
    public static String getChannel(Context context) {
        return BuildConfig.FLAVOR;
    }
}
