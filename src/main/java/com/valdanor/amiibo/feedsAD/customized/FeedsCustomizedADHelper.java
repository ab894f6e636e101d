/*
 * Static entry points that pass a customized feeds ad request, with its listener, timeout and deep
 * link flag, straight to the AdvertManager singleton, which performs the actual fetch.
 */
package com.valdanor.amiibo.feedsAD.customized;

import com.valdanor.amiibo.AdvertParam;
import com.valdanor.core.AdvertManager;

public class FeedsCustomizedADHelper {

    /**
     * 拉取feeds广告
     * @param fetchTimeout 拉取广告超时时间
     * @param supportDeepLink 是否支持deeplink
     */
    public static void fetchFeedsAd(AdvertParam advertParam,
                               final FeedsCustomizedADListener fetchFeedsAdListener,
                               int fetchTimeout,boolean supportDeepLink) {
        AdvertManager.getInstance().fetchCustomizedFeedsAd(advertParam, fetchFeedsAdListener, fetchTimeout, supportDeepLink);
    }

    /**
     * 拉取feeds广告
     * @param supportDeepLink 是否支持deeplink
     */
    public static void fetchFeedsAd(AdvertParam advertParam,
                                    final FeedsCustomizedADListener fetchFeedsAdListener,boolean supportDeepLink) {
        // Same request with fetchTimeout fixed at 0; how a timeout of 0 is treated is decided
        // inside AdvertManager.
        AdvertManager.getInstance().fetchCustomizedFeedsAd(advertParam, fetchFeedsAdListener,0, supportDeepLink);
    }
    
}
