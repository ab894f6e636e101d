/*
 * Represents one splash ad slot, keeping its parameters, listener, fetch delay and its own
 * SplashADManager, and forwards each call to the AdvertManager singleton together with that
 * manager. Either fetchAndShowIn fetches and shows in one step, or preloadSplashAd fetches ahead
 * and showPreloadSplashAd later shows into a container. Both steps of the second path receive the
 * same manager instance, so they must be called on the same SplashAdvert.
 */
package com.valdanor.amiibo.splashAD;

import android.view.ViewGroup;

import com.valdanor.amiibo.AdvertParam;
import com.valdanor.core.AdvertManager;

public class SplashAdvert {

    private final AdvertParam advertParam;
    private final SplashADManager splashADManager;
    private final SplashADListener splashADListener;
    private final int fetchDelay;

    /**
     * 初始化开屏广告
     */
    public SplashAdvert(AdvertParam advertParam, final SplashADListener fetchSplashADListener, final int fetchDelay){
        this.advertParam = advertParam;
        this.splashADListener = fetchSplashADListener;
        splashADManager = new SplashADManager();
        this.fetchDelay = fetchDelay;
    }

    /**
     * Two-argument form that sets fetchDelay to 0.
     */
    public SplashAdvert(AdvertParam advertParam, final SplashADListener fetchSplashADListener) {
        this.advertParam = advertParam;
        this.splashADListener = fetchSplashADListener;
        splashADManager = new SplashADManager();
        this.fetchDelay = 0;
    }

    /**
     * 拉取并展示广告
     * @param viewGroup 广告容器
     */
    public void fetchAndShowIn(ViewGroup viewGroup){
        // This path always passes true as the final argument, an argument that the preload path
        // does not take.
        AdvertManager.getInstance().fetchAndShowSplashAd(splashADManager,advertParam,splashADListener,viewGroup,fetchDelay,true);
    }

    /**
     * 竞胜通知
     * @param bidPrice 竞胜出价
     */
    public void notifyWinPrice(int bidPrice) {
        // Unlike the reward video wrapper, the win notice also carries advertParam.getId(), so
        // advertParam must be non-null when this is called.
        AdvertManager.getInstance().notifySplashWinPrice(splashADManager, bidPrice, advertParam.getId());
    }


    /**
     * 预拉取并缓存开屏广告
     */
    public void preloadSplashAd(SplashPreloadListener splashPreloadListener){
        AdvertManager.getInstance().preloadSplashAd(splashADManager, advertParam,splashADListener,fetchDelay,splashPreloadListener);
    }
    /**
     * 展示预拉取开屏广告
     */
    public void showPreloadSplashAd(ViewGroup viewGroup){
        AdvertManager.getInstance().showPreloadSplashAd(splashADManager,viewGroup);
    }

}
