/*
 * Turns the tt full-screen video SDK's callbacks for one UnionFullScreenAd into event reports and
 * into calls on the app's optional listener, in the same way as the ks adapter but with tt
 * callback names. onAdShow stamps the show time on the shared ad object and starts keyboard status
 * checking. onAdClose turns the elapsed time into exposure and reward, notifies the listener,
 * preloads the next ad and stops the checking. With the vivo flag on, video bar clicks are counted
 * in a static field shared by all ads, and a skip, or completion when the close setting is also
 * on, finishes the current activity.
 */
package ad.bidding.model;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.hz.Ak;
import com.lannevel.union.sdk.utils.SoftKeyboardUtil;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import ad.bidding.report.AdCacheChecker;
import ad.bidding.report.AdSlotPreparer;
import ad.report.log.AdEventReporter;

public final class TtFullScreenListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    public final UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener interactionListener;
    public final UnionFullScreenAd fullScreenAd;
    public boolean skipped;

    public TtFullScreenListener(UnionFullScreenAd fullScreenAd, UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener interactionListener) {
        this.fullScreenAd = fullScreenAd;
        this.interactionListener = interactionListener;
    }

    @Override
    public final void onAdClose() {
        // An exception anywhere in this block is swallowed, so the steps after the failing one,
        // such as onAdClose and the preload, do not run.
        try {
            // Milliseconds since onAdShow stored the show time. If onAdShow never ran, showTime is
            // still 0 and exposureTime equals the current epoch time.
            long exposureTime = System.currentTimeMillis() - UnionFullScreenAd.getShowTime(this.fullScreenAd);
            AdEventReporter.reportExposure(UnionFullScreenAd.getAdInfoOf(this.fullScreenAd), exposureTime);
            AdEventReporter.reportClose(UnionFullScreenAd.getAdInfoOf(this.fullScreenAd));
            // Example: shown at 3000 ms and closed at 33000 ms, so AdCacheChecker.isRewarded
            // decides on 30000 ms.
            boolean isRewarded = AdCacheChecker.isRewarded(UnionFullScreenAd.getAdInfoOf(this.fullScreenAd), exposureTime);
            if (isRewarded) {
                AdEventReporter.reportReward(UnionFullScreenAd.getAdInfoOf(this.fullScreenAd));
            }

            if (this.interactionListener != null) {
                BLogger.d("UAD_LOG", "tt isReward:" + isRewarded);
                // The reward result always reaches the listener before onAdClose, with amount 0
                // and an empty name.
                this.interactionListener.onRewardVerify(isRewarded, 0, "");
                this.interactionListener.onAdClose();
            }

            // The next full-screen ad is preloaded only after the listener has been told of the
            // close.
            AdSlotPreparer.preloadFullVideoAd(UnionFullScreenAd.getAdInfoOf(this.fullScreenAd));
            SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
        } catch (Exception ignored) {
        }

    }

    @Override
    public final void onAdShow() {
        AdEventReporter.reportImpress(UnionFullScreenAd.getAdInfoOf(this.fullScreenAd));
        // onAdClose reads this value back, so exposure counts only from this moment.
        UnionFullScreenAd.setShowTime(this.fullScreenAd, System.currentTimeMillis());
        if (this.interactionListener != null) {
            this.interactionListener.onAdShow();
        }

        SoftKeyboardUtil.getInstance().startCheckKeyboardStatus();
        if (UnionFullScreenAd.getAdInfoOf(this.fullScreenAd) != null) {
            Ak.c(UnionFullScreenAd.getAdInfoOf(this.fullScreenAd).packageName);
        }

    }

    @Override
    public final void onAdVideoBarClick() {
        // No download-start tracking here; for interaction type 4, downloads go through the
        // download listener that bindTtAd attaches.
        AdEventReporter.reportClick(UnionFullScreenAd.getAdInfoOf(this.fullScreenAd));
        if (this.interactionListener != null) {
            this.interactionListener.onAdVideoBarClick();
        }

        if (AdTool.getAdTool().getAdxManager().isVivoEnable()) {
            ++UnionFullScreenAd.videoBarClickCount;
            // The counter is static and only the tt constructor resets it. The first click makes
            // it 1 and nothing closes; the second makes it 2 and the current activity finishes, as
            // does every later click until the next tt ad is created.
            if (UnionFullScreenAd.videoBarClickCount >= 2) {
                UnionActivityUtils.getInstance().getCurrentActivity().finish();
            }
        }

    }

    @Override
    public final void onSkippedVideo() {
        AdEventReporter.reportSkip(UnionFullScreenAd.getAdInfoOf(this.fullScreenAd));
        this.skipped = true;
        if (this.interactionListener != null) {
            this.interactionListener.onSkippedVideo();
        }

        // Under the vivo flag a skip finishes the current activity even when the close setting is
        // off.
        if (AdTool.getAdTool().getAdxManager().isVivoEnable()) {
            UnionActivityUtils.getInstance().getCurrentActivity().finish();
        }

    }

    @Override
    public final void onVideoComplete() {
        AdEventReporter.reportComplete(UnionFullScreenAd.getAdInfoOf(this.fullScreenAd));
        if (this.interactionListener != null) {
            this.interactionListener.onVideoComplete();
        }

        // Completion finishes the activity only when both the vivo flag and the close setting are
        // on.
        if (AdTool.getAdTool().getAdxManager().isVivoEnable() && AdTool.getAdTool().getAdxManager().isClose()) {
            UnionActivityUtils.getInstance().getCurrentActivity().finish();
        }

    }
}
