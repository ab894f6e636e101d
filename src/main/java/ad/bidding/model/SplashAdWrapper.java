/*
 * Wraps one loaded splash ad from one of several ad networks behind the UnionSplashAd interface.
 * It holds that network's ad object, the AdInfo metadata and the app's InteractionListener.
 * Loaders create it with a source tag or with the CSJ or KS constructor, and fill in the matching
 * ad field through a setter. render then takes the branch whose tag equals mSource and whose ad
 * object is set, attaches callbacks and shows the ad in the container. isValid and getCacheTime
 * measure age from mCreateTime, which is set when the wrapper is built.
 */
package ad.bidding.model;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.SplashAd;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.lannevel.adx.sdk.LiquidSplashAd;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.qq.e.ads.splash.SplashAD;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAd;

import ad.bidding.GdtAdLoader;
import ad.report.log.AdEventReporter;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 开屏广告包装器
 */
public final class SplashAdWrapper implements UnionSplashAd {
    /**
     * Static counters shared by all wrappers in the process. AtomicInteger lets several threads
     * update them without locking.
     */
    public static AtomicInteger loadCount = new AtomicInteger(0), showCount = new AtomicInteger(0);

    public AdInfo mAdInfo;
    /**
     * Creation time in epoch milliseconds. It is the starting point for both the cache age and the
     * validity check.
     */
    public long mCreateTime = System.currentTimeMillis();
    public InteractionListener mInteractionListener;
    /**
     * Tag that picks the render branch and is compared without regard to case. It differs from
     * source(), which reads AdInfo.source instead.
     */
    public String mSource;

    // 原生SDK开屏广告实例
    public LiquidSplashAd mLiquidSplashAd;
    public CSJSplashAd mCsjSplashAd;
    public SplashAd mBaiDuSplashAd;
    public com.vivo.mobilead.unified.splash.UnifiedVivoSplashAd mVivoSplashAd;
    public View mVivoSplashView;
    public SplashAD mGdtSplashAd;
    public KsSplashScreenAd mKsSplashScreenAd;

    /**
     * For loaders that attach the ad object later through a setter. Until they do, render returns
     * false for this wrapper.
     */
    public SplashAdWrapper(String source) {
        mSource = source;
    }

    public SplashAdWrapper(CSJSplashAd ad, AdInfo adInfo) {
        mSource = "tt";
        mCsjSplashAd = ad;
        mAdInfo = adInfo;
    }

    public SplashAdWrapper(KsSplashScreenAd ad, AdInfo adInfo) {
        mSource = "ks";
        mKsSplashScreenAd = ad;
        mAdInfo = adInfo;
    }

    /**
     * Static accessor used by the listener classes. It returns null when no AdInfo has been set,
     * and a null wrapper throws NullPointerException.
     */
    public static AdInfo adInfoOf(SplashAdWrapper wrapper) {
        return wrapper.mAdInfo;
    }

    public static InteractionListener interactionListenerOf(SplashAdWrapper wrapper) {
        return wrapper.mInteractionListener;
    }

    @Override
    public AdInfo getAdInfo() {
        return mAdInfo;
    }

    @Override
    public String source() {
        return mAdInfo != null ? mAdInfo.source : null;
    }

    @Override
    public void setInteractionListener(InteractionListener listener) {
        mInteractionListener = listener;
    }

    @Override
    public InteractionListener getInteractionListener() {
        return mInteractionListener;
    }

    @Override
    public CSJSplashAd getTTSplashAd() {
        return mCsjSplashAd;
    }

    @Override
    public String getCacheTime() {
        // Whole seconds since creation, cut down by integer division. For example, 90,500 ms
        // elapsed gives "90".
        return (System.currentTimeMillis() - mCreateTime) / 1000 + "";
    }

    @Override
    public boolean isValid() {
        // cacheDuration is read as milliseconds and used only when it is above zero, so zero or a
        // negative value keeps the 600,000 ms default. For example, a wrapper made 5 minutes ago
        // with no duration gives 300,000 < 600,000, so it is valid. At exactly 10 minutes the
        // strict less-than fails, so it is no longer valid.
        long cacheTime = 10 * 60 * 1000; // 默认10分钟缓存时长
        if (mAdInfo != null && mAdInfo.cacheDuration > 0) {
            cacheTime = mAdInfo.cacheDuration;
        }
        BLogger.d("UAD_LOG", "isValid time= " + cacheTime);
        return System.currentTimeMillis() - mCreateTime < cacheTime;
    }

    @Override
    public String getWfSort() {
        if (mAdInfo == null) {
            return "";
        }
        // Can still return null if the AdInfo's wfSort is null. The empty string is returned only
        // when there is no AdInfo.
        return mAdInfo.wfSort;
    }

    @Override
    public String getCpm() {
        // Falls back to "0" when there is no AdInfo, while getWfSort falls back to an empty
        // string.
        return mAdInfo != null ? mAdInfo.cpm : "0";
    }

    @Override
    public boolean render(ViewGroup container) {
        // Branches are tried in this order: adx, tt, vv, gdt, ssp, ks. Each needs both a matching
        // mSource and a non-null ad object. Otherwise control falls through to the final return
        // false.
        if (container == null) {
            return false;
        }
        // 渲染ADX开屏广告
        if ("adx".equalsIgnoreCase(mSource) && mLiquidSplashAd != null) {
            // The listener is read once and copied into the forwarder, so a listener set after
            // render never receives ADX callbacks.
            final InteractionListener listener = mInteractionListener;
            if (mLiquidSplashAd != null) {
                mLiquidSplashAd.setInteractionListener(new LiquidInteractionForwarder(this, listener));
            }
            // 展示广告
            container.removeAllViews();
            container.addView(mLiquidSplashAd.getView());
            return true;
        }
        // 渲染原生SDK穿山甲开屏广告
        if ("tt".equalsIgnoreCase(mSource) && mCsjSplashAd != null) {
            // 上报广告展示
            AdEventReporter.reportShow(this.mAdInfo);
            // Same copy as in the adx branch. Here render reports the show at once, and
            // CsjSplashListener later reports the impression and the clicks.
            final InteractionListener listener = mInteractionListener;
            if (mCsjSplashAd != null) {
                // 设置广告事件监听
                mCsjSplashAd.setSplashAdListener(new CsjSplashListener(this, listener));
                // 监听广告的下载状态
                if (mCsjSplashAd.getInteractionType() == 4) {
                    // Only when getInteractionType() returns 4 is a download listener attached.
                    // Other CSJ ads get no download tracking.
                    mCsjSplashAd.setDownloadListener(new DownloadStatusListener(this));
                }
            }
            // 展示广告
            container.removeAllViews();
            container.addView(mCsjSplashAd.getSplashView());
            return true;
        }
        // 渲染原生SDK的VIVO开屏广告
        if ("vv".equalsIgnoreCase(mSource) && mVivoSplashView != null) {
            // 上报广告展示
            AdEventReporter.reportShow(this.mAdInfo);
            // 展示广告
            container.removeAllViews();
            // This branch checks mVivoSplashView, not mVivoSplashAd, so setVivoSplashAdView must
            // be called before render. No click or show callbacks are attached here.
            container.addView(mVivoSplashView);
            return true;
        }
        if ("gdt".equalsIgnoreCase(mSource) && mGdtSplashAd != null) {
            // 上报广告展示
            AdEventReporter.reportShow(this.mAdInfo);
            // The gdt and ssp branches pass the container to GdtAdLoader or to the SDK and do not
            // clear it here.
            GdtAdLoader.showSplashAd(container, mGdtSplashAd);
            return true;
        }
        if ("ssp".equalsIgnoreCase(mSource) && mBaiDuSplashAd != null) {
            // 上报广告展示
            AdEventReporter.reportShow(this.mAdInfo);
            mBaiDuSplashAd.show(container);
            return true;
        }
        if ("ks".equalsIgnoreCase(mSource) && mKsSplashScreenAd != null) {
            // 上报广告展示
            AdEventReporter.reportShow(this.mAdInfo);
            container.removeAllViews();
            // The view is built for the current activity from UnionActivityUtils. Unlike the adx
            // and tt branches, this listener reads mInteractionListener on every callback, so a
            // listener set after render still gets KS events. A show error is forwarded as a skip
            // and the end of display as a time-over, both without a view.
            View splashView = mKsSplashScreenAd.getView(UnionActivityUtils.getInstance().getCurrentActivity(), new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    AdEventReporter.reportClick(mAdInfo);
                    if (mInteractionListener != null) {
                        mInteractionListener.onAdClick(null);
                    }
                }

                @Override
                public void onAdShowError(int i, String s) {
                    if (mInteractionListener != null) {
                        mInteractionListener.onAdSkip();
                    }
                }

                @Override
                public void onAdShowStart() {
                    AdEventReporter.reportImpress(mAdInfo);
                    if (mInteractionListener != null) {
                        mInteractionListener.onAdShow(null);
                    }
                }

                @Override
                public void onAdShowEnd() {
                    if (mInteractionListener != null) {
                        mInteractionListener.onAdTimeOver();
                    }
                }

                @Override
                public void onSkippedAd() {
                    if (mInteractionListener != null) {
                        mInteractionListener.onAdSkip();
                    }
                }

                @Override
                public void onDownloadTipsDialogShow() {

                }

                @Override
                public void onDownloadTipsDialogDismiss() {

                }

                @Override
                public void onDownloadTipsDialogCancel() {

                }
            });
            // Makes the KS view fill the container in both width and height.
            splashView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(splashView);
            return true;
        }
        return false;
    }

    @Override
    public void setAdInfo(AdInfo adInfo) {
        this.mAdInfo = adInfo;
    }

    @Override
    public void setBdSplashAd(SplashAd baiduSplashAd) {
        this.mBaiDuSplashAd = baiduSplashAd;
    }

    @Override
    public void setVivoSplashAdView(View vivoSplashAdView) {
        // Setting this view is what makes the vv branch of render possible.
        this.mVivoSplashView = vivoSplashAdView;
    }

    @Override
    public SplashAd getBdSplashAd() {
        return mBaiDuSplashAd;
    }

    @Override
    public void setVivoSplashAd(UnifiedVivoSplashAd vivoSplashAd) {
        this.mVivoSplashAd = vivoSplashAd;
    }

    @Override
    public UnifiedVivoSplashAd getVivoSplashAd() {
        return mVivoSplashAd;
    }

    @Override
    public View getVivoSplashView() {
        return mVivoSplashView;
    }

    @Override
    public void setSplashAd(SplashAD gdtSplashAd) {
        this.mGdtSplashAd = gdtSplashAd;
    }

    @Override
    public SplashAD getSplashAD() {
        return mGdtSplashAd;
    }

    @Override
    public KsSplashScreenAd getKsSplashAd() {
        return mKsSplashScreenAd;
    }
}
