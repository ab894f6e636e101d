/*
 * Wraps one fetched customized feeds ad, held by its BaseAdvertManager, and lets the host app read
 * the ad's data and report wins, deep link jumps, clicks and impressions. Every action except
 * reading data is forwarded to the AdvertManager singleton along with the held manager, so that
 * one manager instance ties all these reports to the same ad.
 */
package com.valdanor.amiibo.feedsAD.customized;

import com.valdanor.amiibo.AdvertData;
import com.valdanor.base.BaseAdvertManager;
import com.valdanor.core.AdvertManager;

public class FeedsCustomizedAdvert {

    private final BaseAdvertManager baseAdvertManager;
    private final FeedsCustomizedADListener feedsCustomizedADListener;

    public FeedsCustomizedAdvert(BaseAdvertManager baseAdvertManager, FeedsCustomizedADListener feedsCustomizedADListener) {
        this.baseAdvertManager = baseAdvertManager;
        this.feedsCustomizedADListener = feedsCustomizedADListener;
    }

    /**
     * 获取feeds广告数据模型
     */
    public AdvertData getFeedsAdvertData() {
        return baseAdvertManager.getAdvertData();
    }

    /**
     * 竞胜通知
     * @param bidPrice 竞胜出价
     */
    public void notifyWinPrice(int bidPrice) {
        AdvertManager.getInstance().notifyWinPrice(baseAdvertManager, bidPrice);
    }

    /**
     * 尝试跳转deeplink
     * @return true 跳转成功 ,false跳转失败
     */
    public boolean startDeepLink(){
        // The listener given at construction goes along with the manager, and the returned boolean
        // is AdvertManager's result unchanged.
        return AdvertManager.getInstance().startDeepLink(baseAdvertManager,feedsCustomizedADListener);
    }

    /**
     * 点击监控跟踪
     * @param adDownX  广告点击的X坐标
     * @param adDownY 广告点击的Y坐标
     */
    public void trackClick(int adDownX,int adDownY){
        // The coordinates are passed through as given, with no range check or conversion here.
        AdvertManager.getInstance().trackClick(baseAdvertManager,adDownX,adDownY);
    }

    /**
     * 展示监控跟踪
     */
    public void trackImpression(){
        AdvertManager.getInstance().trackImpression(baseAdvertManager);
    }
}
