/*
 * Runs a reward-video waterfall as one of several requests that share a CyclicBarrier and the fill
 * and error counters in AdLoadParams. Each outcome (start, fill, failure, end of list) submits an
 * executor task that raises a counter and blocks in barrier.await(). Once the barrier trips, a
 * fill is delivered when fill plus error reaches req_count. A failure moves to the next layer
 * unless some request filled. With no layers left, onError fires once errorCount reaches
 * req_count. Each waiting task holds an executor thread until the barrier trips.
 */
package ad.callback;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.ks.KsAdManager;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.utils.NamedThreadFactory;

import ad.union.mediation.core.cache.AdCacheManager;
import ad.bidding.AdxLoader;
import ad.bidding.GdtAdLoader;
import ad.bidding.NoahBiddingHandler;
import ad.bidding.RewardAdLoader;
import ad.bidding.RewardBiddingHelper;
import ad.bidding.RewardVideoManager;
import ad.bidding.TtAdBridge;
import ad.bidding.UnionAdBridge;
import ad.bidding.VivoAdBridge;
import ad.bidding.model.AdLoadParams;
import ad.report.log.AdEventReporter;

import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WaterfallRewardVideoBackup implements AdCallback {
    public UnionAdSlot adSlot;
    public ExecutorService executor;
    public List<AdSetting.Data.As.Wf.So> waterfallList;
    public Handler mainHandler;
    /**
     * Counts the layers this instance has taken. Like waitCount, it is only read in log lines.
     */
    public int switchCount = 0;
    public CyclicBarrier barrier;
    /**
     * Raised by every barrier-waiting task and read only for logging.
     */
    public int waitCount;
    public AdLoadParams unionAdParams;

    public WaterfallRewardVideoBackup(UnionAdSlot adSlot, AdLoadParams params, List<AdSetting.Data.As.Wf.So> list, CyclicBarrier barrier, ExecutorService executor) {
        try {
            this.adSlot = adSlot;
            this.unionAdParams = params;
            mainHandler = new Handler(Looper.getMainLooper());
            this.barrier = barrier;
            this.executor = executor;
            // Without a shared executor, a private pool of two named threads is created. Two
            // blocked awaits can occupy both of its threads at once.
            if (executor == null) {
                this.executor = Executors.newFixedThreadPool(2, new NamedThreadFactory("union_ad"));
            }
            waterfallList = list;
            BLogger.d("UAD_LOG", "WaterfullRewardVideoAdBackup obj:" + hashCode() + "size=" + adSlot.getReq_count());
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isExhausted() {
        // While layers remain this returns false. Once they run out, it still joins the barrier as
        // a failure via awaitBarrier, so the other parties are not left waiting. A missing slot or
        // callback returns true without waiting.
        if (adSlot != null && unionAdParams.callback != null) {
            if (waterfallList != null && waterfallList.size() != 0) {
                return false;
            }
            awaitBarrier();
        }
        return true;
    }

    @Override
    public void onStart() {
        try {
            // Starting counts as a fill in the fill-plus-error tally, and it is raised before the
            // waiting task is even submitted.
            unionAdParams.fillCount.incrementAndGet();
            executor.submit(new Runnable() {
                public void run() {
                    try {
                        WaterfallRewardVideoBackup.this.waitCount = WaterfallRewardVideoBackup.this.waitCount + 1;
                        BLogger.e("UAD_LOG", adSlot.getUnitId() + " await瀑布流缓存成功等待ing slotId=" + adSlot.getSlotId()
                                            + " waitCount=" + waitCount + " mAtomicInteger=" + unionAdParams.fillCount.get());
                        barrier.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            AdEventReporter.reportWfError(e.getMessage());
        }
    }

    @Override
    public void onAdLoad(Object obj) {
        try {
            // The ad is cached under the slot id before any waiting. A non-UnionRewardVideoAd
            // object throws here, and the exception is reported instead.
            AdCacheManager.cacheRewardVideo(adSlot.getSlotId(), (UnionRewardVideoAd) obj);
            executor.submit(new Runnable() {
                public void run() {
                    try {
                        WaterfallRewardVideoBackup.this.waitCount = WaterfallRewardVideoBackup.this.waitCount + 1;
                        BLogger.e("UAD_LOG", adSlot.getUnitId() + " await瀑布流缓存成功等待ing slotId=" + adSlot.getSlotId()
                                            + " waitCount=" + waitCount + " mAtomicInteger=" + unionAdParams.fillCount.get());
                        unionAdParams.fillCount.incrementAndGet();
                        barrier.await();
                        BLogger.e("UAD_LOG", "unionAdParams.fillAtomicInteger.get()=" + unionAdParams.fillCount.get()
                                            + " unionAdParams.errorAtomicInteger.get()=" + unionAdParams.errorCount.get());
                        // Deliver only once every parallel request has either filled or failed
                        if (unionAdParams.callback != null
                                && unionAdParams.fillCount.get() + unionAdParams.errorCount.get() >= adSlot.getReq_count()) {
                            unionAdParams.callback.onLoad((UnionRewardVideoAd) obj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            AdEventReporter.reportWfError(e.getMessage());
        }
    }

    @Override
    public void onNoFill(String tag) {
        // A no-fill goes straight to the next layer, which also counts it as an error at the
        // barrier.
        loadNextLayer(tag);
    }

    @Override
    public boolean onError(int errorCode, String errMsg) {
        if (adSlot != null && unionAdParams.callback != null) {
            // Returning false signals that layers remain. Every later path returns true.
            if (waterfallList != null && waterfallList.size() != 0) return false;
            if (barrier != null) {
                try {
                    executor.submit(new Runnable() {
                        public void run() {
                            try {
                                WaterfallRewardVideoBackup.this.waitCount = WaterfallRewardVideoBackup.this.waitCount + 1;
                                WaterfallRewardVideoBackup.this.unionAdParams.errorCount.incrementAndGet();
                                WaterfallRewardVideoBackup.this.barrier.await();
                                BLogger.d("UAD_LOG", "isCallError 瀑布流截断等待ing或者最后一层瀑布流请求 slotId=" + adSlot.getSlotId() + " unitId="
                                                    + adSlot.getUnitId() + " waitCount=" + waitCount + " callbackCount=" + unionAdParams.errorCount.get());
                                if (unionAdParams.callback != null) {
                                    // The check and reset happen under the barrier's lock, so only
                                    // one task after a trip reports. With req_count 2 and two
                                    // failures, the first task sees 2, resets the count to 0 and
                                    // calls onError; the second sees 0 and skips.
                                    synchronized (barrier) {
                                        if (unionAdParams.errorCount.get() >= adSlot.getReq_count()) {
                                            unionAdParams.errorCount.set(0);
                                            BLogger.e("UAD_LOG", adSlot.getSlotId() + " 瀑布流请求无填充，执行onError回调 errorCode=" + errorCode + " errorMsg=" + errMsg);
                                            unionAdParams.callback.onError(errorCode, errMsg);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    AdEventReporter.reportWfError(e.getMessage());
                }
            }
        }
        return true;
    }

    @Override
    public void onAdsLoaded(List<String> list, UnionRewardVideoAd rewardVideoAd) {

    }

    @Override
    public void onNextLayer(final String nextLayerSdk, final String tag) {
        // The sdk argument is ignored; the next layer always comes from the list head.
        loadNextLayer(tag);
    }

    @Override
    public void loadNextLayer(final String tag) {
        if (adSlot != null && unionAdParams.callback != null && waterfallList != null && waterfallList.size() != 0) {
            executor.submit(new Runnable() {
                public void run() {
                    // Before taking a layer, this request records a failure and waits for the
                    // others. If any fill is counted after the trip, this waterfall stops.
                    if (barrier != null) {
                        try {
                            WaterfallRewardVideoBackup.this.waitCount = WaterfallRewardVideoBackup.this.waitCount + 1;
                            BLogger.e("UAD_LOG", adSlot.getUnitId() + " await瀑布流缓存失败等待ing "
                                                + Thread.currentThread().getName() + "：" + adSlot.getSlotId() + " awaitCount=" + waitCount);
                            unionAdParams.errorCount.incrementAndGet();
                            barrier.await();
                            BLogger.e("UAD_LOG", "onBackupList unionAdParams.fillAtomicInteger.get()="
                                                + unionAdParams.fillCount.get()
                                                + " unionAdParams.errorAtomicInteger.get()=" + unionAdParams.errorCount.get());
                            // Another request already filled, no need to go to the next layer
                            if (unionAdParams.fillCount.get() > 0) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    String nextLayerSdk;
                    String unitId;

                    // The size check, the reads of the head and remove(0) happen under the list's
                    // lock. Two runnables of this instance therefore can't take the same layer or
                    // read a list that another one emptied.
                    synchronized (waterfallList) {
                        // Another task of this instance may have taken the last layer after the
                        // guard outside was checked. This request then joins the barrier as a
                        // failure rather than requesting nothing.
                        if (waterfallList.size() <= 0) {
                            awaitBarrier();
                            return;
                        }
                        nextLayerSdk = waterfallList.get(0).getId();
                        unitId = waterfallList.get(0).getSi();
                        String placementId = waterfallList.get(0).getPi();
                        String TAG = "UAD_WF_LOG";
                        String nextLayerLog;
                        // The branches only choose the log tag and message. Retry wins over
                        // bidding, high and other-ad.
                        if (adSlot.getRty_cn() > 0
                            && !adSlot.isOtherAD()) {
                            TAG = "UAD_WF_RETRY_LOG";
                            nextLayerLog = "瀑布流重试请求长度： " + waterfallList.size();
                        } else if (adSlot.isBidding()) {
                            TAG = "UAD_FOUR";
                            nextLayerLog = "瀑布流04场景请求列表长度： " + waterfallList.size();
                        } else if(adSlot.isHigh()){
                            TAG = "UAD_FIVE_RETRY";
                            nextLayerLog = "瀑布流05场景请求列表长度： " + waterfallList.size();
                        } else if(adSlot.isOtherAD()) {
                            TAG = "UAD_THIRD";
                            nextLayerLog = (adSlot.getRty_cn() > 0 ? "重试 " : "") + "06场景瀑布流请求列表长度： " + waterfallList.size();
                        } else {
                            nextLayerLog = "瀑布流串行请求列表长度： " + waterfallList.size() + " mAtomicInteger.get()=" + unionAdParams.fillCount.get();
                        }
                        BLogger.d(TAG, nextLayerLog);
                        switchCount++;
                        BLogger.d("UAD_WF_RETRY_LOG", Thread.currentThread().getName() + "瀑布流激励视频广告位 " + adSlot.getSlotId()
                                                     + " 下一层：" + nextLayerSdk + " unitId:" + unitId + " sort:" + waterfallList.get(0).getPos() + " obj:" + WaterfallRewardVideoBackup.this.hashCode());
                        adSlot.setAdCount(1);
                        adSlot.setWf_sort("" + waterfallList.get(0).getPos());
                        adSlot.setWf_switch("1");
                        adSlot.setValid_time(waterfallList.get(0).getVt());
                        adSlot.setCpm(waterfallList.get(0).getCpm());
                        adSlot.setPlacementId(placementId);
                        // The rpm is copied only for adx or ctest layers whose rpm is neither
                        // empty nor "0"; otherwise the slot keeps its previous rpm.
                        if(("adx".equalsIgnoreCase(nextLayerSdk) || "ctest".equalsIgnoreCase(nextLayerSdk))
                           && !"0".equals(waterfallList.get(0).getRpm()) && !TextUtils.isEmpty(waterfallList.get(0).getRpm())){
                            adSlot.setRpm(waterfallList.get(0).getRpm());
                        }
                        waterfallList.remove(0);
                    }
                    // The error count is cleared once a layer is taken, so the next barrier round
                    // counts failures afresh.
                    unionAdParams.errorCount.set(0);
                    if (mainHandler == null) {
                        mainHandler = new Handler(Looper.getMainLooper());
                    }

                    // Unit id and app id are set outside the list lock, because the layer's values
                    // are already held in locals.
                    adSlot.setUnitId(unitId);
                    if ("tt".equals(nextLayerSdk)) {
                        adSlot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                        TtAdBridge.loadRewardVideo(adSlot, unionAdParams);
                    } else if ("gdt".equals(nextLayerSdk)) {
                        adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                        unionAdParams.tag = tag;
                        GdtAdLoader.loadRewardVideoAd(adSlot, unionAdParams);
                    } else if ("ssp".equals(nextLayerSdk)) {
                        adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
                        UnionAdBridge.loadRewardVideo(adSlot, unionAdParams);
                    } else if ("ks".equals(nextLayerSdk)) {
                        adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                        KsAdManager.loadRewardVideoAd(adSlot, unionAdParams);
                    } else if ("vv".equals(nextLayerSdk)) {
                        adSlot.setAppId(AdUnionTool.getAdTool().getAppId("vv"));
                        VivoAdBridge.loadRewardVideo(adSlot, unionAdParams);
                    } else if ("op".equals(nextLayerSdk)) {
                        adSlot.setAppId(AdUnionTool.getAdTool().getAppId("op"));
                        RewardVideoManager.loadRewardVideo(adSlot, unionAdParams);
                    } else if("hw".equals(nextLayerSdk)) {
                        adSlot.setAppId(AdUnionTool.getAdTool().getAppId("hw"));
                        // The hw, pdd and adx loaders take the callback, this object and the tag
                        // directly. The other loaders read them from unionAdParams, and only the
                        // gdt branch stores the tag there.
                        RewardAdLoader.loadHuaweiReward(adSlot, unionAdParams.callback, WaterfallRewardVideoBackup.this, tag, unionAdParams.isBidding);
                    } else if ("pdd".equals(nextLayerSdk)) {
                        adSlot.setAppId(AdUnionTool.getAdTool().getAppId("pdd"));
                        RewardBiddingHelper.loadRewardVideo(adSlot, unionAdParams.callback, WaterfallRewardVideoBackup.this, tag, unionAdParams.isBidding);
                    } else if("adx".equals(nextLayerSdk) || "ctest".equals(nextLayerSdk)) {
                        adSlot.setAppId(AdUnionTool.getAdTool().getAppId("adx"));
                        AdxLoader.loadRewardVideo(adSlot, nextLayerSdk, unionAdParams.callback, WaterfallRewardVideoBackup.this, unionAdParams.isBidding);
                    } else if("noah".equals(nextLayerSdk)) {
                        adSlot.setAppId(AdUnionTool.getAdTool().getAppId("noah"));
                        NoahBiddingHandler.loadRewardVideo(adSlot, unionAdParams);
                    }else {
                        // Any id not matched above, including null, is loaded through the tt
                        // loader.
                        adSlot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                        TtAdBridge.loadRewardVideo(adSlot, unionAdParams);
                    }
                }
            });
        }
    }

    /**
     * Adds this request to the barrier as one failure, or does nothing without a barrier. A
     * rejected submission, such as on a shut-down executor, is reported instead of thrown.
     */
    public void awaitBarrier() {
        if (barrier != null) {
            try {
                executor.submit(new Runnable() {
                    public void run() {
                        try {
                            WaterfallRewardVideoBackup.this.waitCount = WaterfallRewardVideoBackup.this.waitCount + 1;
                            BLogger.d("UAD_LOG", "await1瀑布流截断等待ing或者最后一层瀑布流请求 slotId=" + adSlot.getSlotId()
                                                + " unitId=" + adSlot.getUnitId() + " waitCount=" + waitCount);
                            if (unionAdParams.errorCount != null) {
                                unionAdParams.errorCount.incrementAndGet();
                            }
                            barrier.await();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                AdEventReporter.reportWfError(e.getMessage());
            }
        }
    }
}
