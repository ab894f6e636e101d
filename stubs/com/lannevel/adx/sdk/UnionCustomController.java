package com.lannevel.adx.sdk;

/**
 * Stand-in for the ad SDK's device-data controller (see com.lannevel.union.sdk.AdUnionTool): the
 * app overrides these to say which device data the SDK may read.
 */
public class UnionCustomController {
    public String getDevImei() {
        return "";
    }

    public String getDevAndroidId() {
        return "";
    }

    public String getDevOaid() {
        return "";
    }

    public void onInitEnd(String source) {
    }

    public String getDevMacAddress() {
        return "";
    }

    public String getDevSmid() {
        return "";
    }
}
