/*
 * Turns the ad SDK's download callbacks for one full-screen ad into at most one download-start
 * report and one install-start report. Both use the ad info that UnionFullScreenAd.getAdInfoOf
 * returns for the ad the listener was built with. The two public flags are its only state, so each
 * new listener reports afresh. The failed, paused, idle and installed callbacks send nothing.
 */
package ad.bidding.model;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import ad.bidding.TtAdBridge;
import ad.report.log.AdEventReporter;

/**
 * Tracks the download of a tt app-download ad. It is attached only when the interaction type is 4.
 */
public final class TtFullScreenDownloadListener implements TTAppDownloadListener {
    /**
     * The ad whose info each report looks up. The lookup is repeated at each use, not cached here.
     */
    public final UnionFullScreenAd fullScreenAd;
    /**
     * Set by the first active callback; nothing in this class clears it.
     */
    public boolean activeReported;
    public boolean finishReported;

    public TtFullScreenDownloadListener(UnionFullScreenAd fullScreenAd) {
        this.fullScreenAd = fullScreenAd;
    }

    @Override
    public final void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        // The SDK repeats this callback as progress changes. The flag keeps the download-start
        // report to once per listener.
        if (!this.activeReported) {
            Log.d("UAD_LOG", "头条全屏视频广告下载开始");
            // The report is sent before the flag is set, so an exception from the reporter leaves
            // the flag false and the next progress callback tries again.
            AdEventReporter.reportDownloadStart(UnionFullScreenAd.getAdInfoOf(this.fullScreenAd));
            this.activeReported = true;
        }

    }

    @Override
    public final void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        // Failures are only logged. activeReported stays true, so a resumed download sends no
        // second start report.
        Log.d("UAD_LOG", "头条全屏视频广告下载出错");
    }

    @Override
    public final void onDownloadFinished(long totalBytes, String fileName, String appName) {
        // Guards against repeated finish callbacks, so install-start is reported and cached once.
        if (!this.finishReported) {
            Log.d("UAD_LOG", "头条全屏视频广告下载完成");
            AdEventReporter.reportInstallStart(UnionFullScreenAd.getAdInfoOf(this.fullScreenAd));
            // Without ad info, install-start is still reported, but nothing is cached.
            if (UnionFullScreenAd.getAdInfoOf(this.fullScreenAd) != null) {
                // The package name is the key the ad info is cached under with TtAdBridge.cacheAd.
                String pkg = UnionFullScreenAd.getAdInfoOf(this.fullScreenAd).packageName;
                Log.d("UAD_LOG", "准备安装头条全屏视频广告 " + pkg);
                TtAdBridge.cacheAd(pkg, UnionFullScreenAd.getAdInfoOf(this.fullScreenAd));
            }

            // Set even when there was no ad info, so a repeated finish callback neither reports
            // again nor tries to cache again.
            this.finishReported = true;
        }

    }

    @Override
    public final void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
    }

    @Override
    public final void onIdle() {
    }

    @Override
    public final void onInstalled(String fileName, String appName) {
    }
}
