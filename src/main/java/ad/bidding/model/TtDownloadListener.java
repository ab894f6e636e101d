/*
 * Watches the download of a tt app ad, bound by bindTtAd only when the ad's interaction type is 4.
 * Two flags keep the download-start report and the finish handling to one run each per listener,
 * however often the SDK calls them. When the download finishes, install start is reported and the
 * AdInfo is cached in TtAdBridge under its adKey. Idle, paused and installed do nothing, and
 * failure is only logged.
 */
package ad.bidding.model;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

import ad.bidding.TtAdBridge;
import ad.report.log.AdEventReporter;

public final class TtDownloadListener implements TTAppDownloadListener {

    public final RewardVideoAdWrapper wrapper;
    public boolean downloadStarted;
    public boolean downloadFinished;

    public TtDownloadListener(RewardVideoAdWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        // Only the first active callback reports download start; later progress updates return
        // here.
        if (downloadStarted) return;
        Log.d("UAD_LOG", "头条激励视频广告下载开始");
        AdEventReporter.reportDownloadStart(RewardVideoAdWrapper.peekAdInfo(wrapper));
        downloadStarted = true;
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        //下载失败
        Log.d("UAD_LOG", "头条激励视频广告下载出错");
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        if (downloadFinished) return;
        Log.d("UAD_LOG", "头条激励视频广告下载完成");
        AdEventReporter.reportInstallStart(RewardVideoAdWrapper.peekAdInfo(wrapper));
        // Install start is reported even with null AdInfo, but caching needs its adKey.
        if (RewardVideoAdWrapper.peekAdInfo(wrapper) != null) {
            final String adKey = RewardVideoAdWrapper.peekAdInfo(wrapper).adKey;
            Log.d("UAD_LOG", "准备安装头条激励视频广告 " + adKey);
            TtAdBridge.cacheAd(adKey, RewardVideoAdWrapper.peekAdInfo(wrapper));
        }
        // Set even when AdInfo was null, so a repeated finish callback never caches.
        downloadFinished = true;
    }

    @Override
    public void onInstalled(String fileName, String appName) {

    }
}
