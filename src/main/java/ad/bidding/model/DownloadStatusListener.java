/*
 * Watches the download of a CSJ splash ad and reports, once each, that the download started and
 * that it finished. SplashAdWrapper.render attaches it only when the ad's getInteractionType()
 * returns 4. When the download finishes, it also caches the wrapper's AdInfo in TtAdBridge, keyed
 * by that AdInfo's installTarget.
 */
package ad.bidding.model;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

import ad.bidding.TtAdBridge;
import ad.report.log.AdEventReporter;

public final class DownloadStatusListener implements TTAppDownloadListener {
    public final SplashAdWrapper wrapper;
    /**
     * Flags so each event is reported only once per listener instance. onDownloadActive is called
     * again and again while bytes arrive, so without startReported the start would be reported
     * many times.
     */
    public boolean finishReported, startReported;

    public DownloadStatusListener(SplashAdWrapper splashAdWrapper) {
        this.wrapper = splashAdWrapper;
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        if (!startReported) {
            Log.d("UAD_LOG", "头条开屏广告下载开始");
            AdEventReporter.reportDownloadStart(SplashAdWrapper.adInfoOf(wrapper));
            startReported = true;
        }
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        Log.d("UAD_LOG", "头条开屏广告下载出错");
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        if (!finishReported) {
            Log.d("UAD_LOG", "头条开屏广告下载完成");
            AdEventReporter.reportInstallStart(SplashAdWrapper.adInfoOf(wrapper));
            // The cache step needs installTarget as its key, so it runs only when the wrapper has
            // an AdInfo.
            if (SplashAdWrapper.adInfoOf(wrapper) != null) {
                String installTarget = SplashAdWrapper.adInfoOf(wrapper).installTarget;
                Log.d("UAD_LOG", "准备安装头条开屏广告 " + installTarget);
                TtAdBridge.cacheAd(installTarget, SplashAdWrapper.adInfoOf(wrapper));
            }
            // Set after the cache step, so a repeated finish callback neither reports nor caches
            // again.
            finishReported = true;
        }
    }

    @Override
    public void onInstalled(String fileName, String appName) {
    }
}
