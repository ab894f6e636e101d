/*
 * Holds the parameters, fetch delay and a RewardVideoADManager built around the listener for one
 * reward video placement, and forwards load, show and win-price calls. Load and show both go
 * through the AdvertManager singleton with the same manager instance, while the win notice goes to
 * that manager directly.
 */
package com.valdanor.amiibo.rewardvideo;

import com.valdanor.amiibo.AdvertParam;
import com.valdanor.core.AdvertManager;

public class RewardVideoAD {

    private RewardVideoADManager rewardVideoADManager;
    private AdvertParam advertParam;
    private int fetchDelay;

    /**
     * 初始化激励视频广告
     */
    public RewardVideoAD(AdvertParam advertParam, int fetchDelay, final RewardVideoADListener fetchRewardVideoADListener) {
        this.advertParam = advertParam;
        this.fetchDelay = fetchDelay;
        // One manager is created per RewardVideoAD here, so every later call on this object
        // reaches the same manager and listener.
        rewardVideoADManager = new RewardVideoADManager(fetchRewardVideoADListener);
    }

    /**
     * 展示激励视频广告
     */
    public void showRewardVideoAd() {
        AdvertManager.getInstance().showRewardVideoAd(rewardVideoADManager,advertParam,fetchDelay);
    }

    /**
     * 预拉取激励视频广告
     */
    public void loadRewardVideoAd(final RewardVideoAdLoadListener loadListener) {
        AdvertManager.getInstance().loadRewardVideoAd(rewardVideoADManager,advertParam,loadListener,fetchDelay);
    }

    /**
     * 竞胜通知
     */
    public void notifyWinPrice(int winPrice) {
        rewardVideoADManager.notifyWinPrice(winPrice);
    }


}
