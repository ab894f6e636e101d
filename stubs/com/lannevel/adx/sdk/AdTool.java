package com.lannevel.adx.sdk;

import android.content.Context;

/** Stand-in for the ad SDK's adx entry (see com.lannevel.union.sdk.AdUnionTool). */
public class AdTool {
    private static final AdTool AD_TOOL = new AdTool();
    private final AdxManager adxManager = new AdxManager();

    public static AdTool getAdTool() {
        return AD_TOOL;
    }

    public AdxManager getAdxManager() {
        return adxManager;
    }

    /** Keeps the user info it is given, so that a run or a test can read it back. */
    public static class AdxManager {
        public volatile String userInfo;

        public void setUserInfo(Context context, String userInfo, String extra) {
            this.userInfo = userInfo;
        }
    }
}
