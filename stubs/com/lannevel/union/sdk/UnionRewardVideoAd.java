package com.lannevel.union.sdk;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's reward video (see AdUnionTool). Showing it plays nothing: it reports
 * show, completion, the reward's verification (true unless a test said otherwise) and close, in
 * that order.
 */
public class UnionRewardVideoAd {
    private final boolean rewardVerify;
    private UnionRewardAdInteractionListener listener;

    UnionRewardVideoAd(boolean rewardVerify) {
        this.rewardVerify = rewardVerify;
    }

    public interface UnionRewardVideoAdListener {
        void onError(int code, String message);

        void onLoad(UnionRewardVideoAd ad);
    }

    public interface UnionRewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verify, int amount, String name);

        void onSkippedVideo();
    }

    public String getCpm() {
        return "0";
    }

    public void setUnionRewardAdInteractionListener(UnionRewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        listener.onAdShow();
        listener.onVideoComplete();
        listener.onRewardVerify(rewardVerify, 1, "reward");
        listener.onAdClose();
    }
}
