/*
 * Turns the ks full-screen video SDK's callbacks for one UnionFullScreenAd into event reports and
 * into calls on the app's optional interaction listener. Play start stores the show time on the
 * shared ad object. Page dismiss subtracts that time to get the exposure time, which drives both
 * the exposure report and the reward decision; it then notifies close and preloads the next
 * full-screen ad. For app ads, a click reports a download start once per listener. When the vivo
 * flag is on, a skip finishes the current activity, and so does completion if the close setting is
 * also on.
 */
package ad.bidding.model;

import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.O00000Oo.O00000o0;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.hz.Ak;
import com.lannevel.union.sdk.utils.SoftKeyboardUtil;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import ad.bidding.report.AdCacheChecker;
import ad.bidding.report.AdSlotPreparer;
import ad.report.log.AdEventReporter;

public final class KsFullScreenListener implements KsFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    public final UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener interactionListener;
    public final UnionFullScreenAd fullScreenAd;
    /**
     * Set after the first click on an app ad, so the download-start report and O00000o0.i run at
     * most once for this listener; clicks on non-app ads leave it false.
     */
    public boolean clickReported;
    public boolean skipped;

    public KsFullScreenListener(UnionFullScreenAd fullScreenAd, UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener interactionListener) {
        this.fullScreenAd = fullScreenAd;
        this.interactionListener = interactionListener;
    }

    @Override
    public final void onAdClicked() {
        // Every click is reported and forwarded before the app-only branch below.
        AdEventReporter.reportClick(UnionFullScreenAd.getAdInfoOf(this.fullScreenAd));
        if (this.interactionListener != null) {
            this.interactionListener.onAdVideoBarClick();
        }

        if (UnionFullScreenAd.getAdInfoOf(this.fullScreenAd).app && !this.clickReported) {
            AdEventReporter.reportDownloadStart(UnionFullScreenAd.getAdInfoOf(this.fullScreenAd));
            O00000o0.i(UnionFullScreenAd.getAdInfoOf(this.fullScreenAd).packageName, UnionFullScreenAd.getAdInfoOf(this.fullScreenAd));
            this.clickReported = true;
        }

    }

    @Override
    public final void onPageDismiss() {
        // Any exception in the close sequence is swallowed. A failure partway through skips every
        // later step, including onAdClose and the preload.
        try {
            // The show time is set at video play start, so this measures time since playback
            // began. If playback never started, showTime is 0 and it equals the current epoch time.
            long exposureTime = System.currentTimeMillis() - UnionFullScreenAd.getShowTime(this.fullScreenAd);
            AdEventReporter.reportExposure(UnionFullScreenAd.getAdInfoOf(this.fullScreenAd), exposureTime);
            AdEventReporter.reportClose(UnionFullScreenAd.getAdInfoOf(this.fullScreenAd));
            // The reward decision depends on exposure time: a play start at 10000 ms and a dismiss
            // at 25000 ms pass 15000 to AdCacheChecker.isRewarded.
            boolean isRewarded = AdCacheChecker.isRewarded(UnionFullScreenAd.getAdInfoOf(this.fullScreenAd), exposureTime);
            if (isRewarded) {
                AdEventReporter.reportReward(UnionFullScreenAd.getAdInfoOf(this.fullScreenAd));
            }

            if (this.interactionListener != null) {
                BLogger.d("UAD_LOG", "ks isReward:" + isRewarded);
                // When a listener is set, it gets onRewardVerify before onAdClose, with amount 0
                // and an empty name, whether or not the reward was granted.
                this.interactionListener.onRewardVerify(isRewarded, 0, "");
                this.interactionListener.onAdClose();
            }

            // The preload runs only after the listener has heard of the close, and the keyboard
            // status checking begun in onVideoPlayStart is stopped here.
            AdSlotPreparer.preloadFullVideoAd(UnionFullScreenAd.getAdInfoOf(this.fullScreenAd));
            SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
        } catch (Exception ignored) {
        }

    }

    @Override
    public final void onVideoPlayError(int code, int extra) {
        if (this.interactionListener != null) {
            this.interactionListener.onVideoError();
        }

    }

    @Override
    public final void onVideoPlayEnd() {
        AdEventReporter.reportComplete(UnionFullScreenAd.getAdInfoOf(this.fullScreenAd));
        if (this.interactionListener != null) {
            this.interactionListener.onVideoComplete();
        }

        // With both the vivo flag and the close setting on, a finished video also finishes
        // whatever activity UnionActivityUtils reports as current.
        if (AdTool.getAdTool().getAdxManager().isVivoEnable() && AdTool.getAdTool().getAdxManager().isClose()) {
            UnionActivityUtils.getInstance().getCurrentActivity().finish();
        }

    }

    @Override
    public final void onVideoPlayStart() {
        AdEventReporter.reportImpress(UnionFullScreenAd.getAdInfoOf(this.fullScreenAd));
        // The time is stored on the shared ad object so the separate onPageDismiss callback can
        // measure exposure from it.
        UnionFullScreenAd.setShowTime(this.fullScreenAd, System.currentTimeMillis());
        if (this.interactionListener != null) {
            this.interactionListener.onAdShow();
        }

        SoftKeyboardUtil.getInstance().startCheckKeyboardStatus();
        // Ak.c runs only when ad info is present.
        if (UnionFullScreenAd.getAdInfoOf(this.fullScreenAd) != null) {
            Ak.c(UnionFullScreenAd.getAdInfoOf(this.fullScreenAd).packageName);
        }

    }

    @Override
    public final void onSkippedVideo() {
        AdEventReporter.reportSkip(UnionFullScreenAd.getAdInfoOf(this.fullScreenAd));
        this.skipped = true;
        if (this.interactionListener != null) {
            this.interactionListener.onSkippedVideo();
        }

        // Under the vivo flag a skip finishes the current activity without checking the close
        // setting, unlike completion.
        if (AdTool.getAdTool().getAdxManager().isVivoEnable()) {
            UnionActivityUtils.getInstance().getCurrentActivity().finish();
        }

    }
}
