/*
 * Runs a splash-ad waterfall for one slot, one layer at a time. loadNextLayer takes the head of
 * the waterfall list, copies its position, valid time and cpm onto the shared adSlot, removes it,
 * and posts a SplashWaterfallTask to a main-looper Handler. That task passes this object to the
 * loader as its callback, so the loader can come back here for the next layer. onNextLayer picks a
 * loader from an sdkType string and passes no callback. The other callbacks do nothing, and
 * onError returns false.
 */
package ad.callback;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.ks.KsAdManager;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;

import ad.bidding.GdtAdLoader;
import ad.bidding.TtAdBridge;
import ad.bidding.VivoAdBridge;

import java.util.List;

public final class SplashWaterfall implements AdCallback {
    public UnionAdSlot adSlot;
    public UnionSplashAd.UnionSplashAdListener listener;
    public List<AdSetting.Data.As.Wf.So> waterfallList;
    /**
     * The constructor sets this to true, and it is passed unchanged to every loader call here.
     * Nothing in this class changes it.
     */
    public boolean firstRequest;
    public long timeout;
    public Handler handler;

    public SplashWaterfall(UnionAdSlot adSlot, List<AdSetting.Data.As.Wf.So> list, UnionSplashAd.UnionSplashAdListener listener, long timeout) {
        this.adSlot = adSlot;
        this.listener = listener;
        waterfallList = list;
        firstRequest = true;
        this.timeout = timeout;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean isExhausted() {
        // True when the slot or listener is missing or no layer is left. Each loadNextLayer call
        // removes one entry, so a two-entry list is exhausted after two calls.
        return adSlot == null || listener == null || waterfallList == null || waterfallList.size() == 0;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onAdLoad(Object ad) {

    }

    @Override
    public boolean onError(int errorCode, String msg) {
        return false;
    }

    @Override
    public void onAdsLoaded(List<String> ids, UnionRewardVideoAd unionAd) {
    }

    @Override
    public void onNextLayer(String sdkType, String tag) {
        if (adSlot == null || listener == null) return;
        BLogger.d("UAD_LOG", "开屏广告位 " + adSlot.getSlotId() + " 用 " + sdkType + " 补余");
        // Each layer asks for exactly one ad, whatever count the slot carried before.
        adSlot.setAdCount(1);
        if ("__sdk__gdt".equals(sdkType)) {
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "gdt"));
            GdtAdLoader.loadSplashAd(adSlot, listener, null, tag, timeout, firstRequest);
        } else if ("__sdk__ks".equals(sdkType)) {
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ks"));
            KsAdManager.loadSplashAd(adSlot, listener, null, tag, firstRequest);
        } else if ("__sdk__vv".equals(sdkType)) {
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "vv"));
            VivoAdBridge.loadSplashAd(adSlot, listener, null, tag, timeout, firstRequest);
        } else {
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt"));
            TtAdBridge.loadSplashAd(adSlot, listener, null, tag, timeout, firstRequest);
        }
    }

    @Override
    public void onNoFill(String tag) {

    }

    @Override
    public void loadNextLayer(final String tag) {
        if (adSlot == null || listener == null) return;
        if (waterfallList == null || waterfallList.size() == 0) return;
        BLogger.d("UAD_LOG", "开屏瀑布流串行请求列表长度： " + waterfallList.size());
        // Only the head entry is used. With entries at pos 1 and 2, this call requests pos 1 and
        // leaves only pos 2 in the list.
        final String nextLayerSdk = waterfallList.get(0).getId();
        final String nextUnitId = waterfallList.get(0).getSi();
        BLogger.d("UAD_LOG", "瀑布流开屏广告位 " + adSlot.getSlotId() + " 用 " + nextLayerSdk + " 补余 unitId=" + nextUnitId);
        adSlot.setAdCount(1);
        adSlot.setWf_sort("" + waterfallList.get(0).getPos());
        adSlot.setWf_switch("1");
        adSlot.setValid_time(waterfallList.get(0).getVt());
        adSlot.setCpm(waterfallList.get(0).getCpm());
        waterfallList.remove(0);
        // The handler field is public and may have been cleared, so it is recreated on the main
        // looper before posting.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // The next layer is requested on the main thread
        handler.post(new SplashWaterfallTask(this, nextUnitId, nextLayerSdk, tag));
    }

}
