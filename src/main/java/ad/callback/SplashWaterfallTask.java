/*
 * Runs one splash layer that SplashWaterfall.loadNextLayer posted to the main-looper handler. It
 * applies the unit id captured from the list entry and picks a loader by source id. It passes the
 * outer SplashWaterfall as callback, together with that object's listener, timeout and
 * firstRequest. The ids are captured when the task is built, so later changes to the list do not
 * affect this run.
 */
package ad.callback;

import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.ks.KsAdManager;

import ad.bidding.GdtAdLoader;
import ad.bidding.TtAdBridge;
import ad.bidding.VivoAdBridge;

public final class SplashWaterfallTask implements Runnable {
    public final SplashWaterfall outer;
    public final String unitId;
    public final String sourceId;
    public final String tag;

    public SplashWaterfallTask(SplashWaterfall splashWaterfall, String unitId, String sourceId, String tag) {
        this.outer = splashWaterfall;
        this.unitId = unitId;
        this.sourceId = sourceId;
        this.tag = tag;
    }

    @Override
    public void run() {
        // The unit id is set before the source check, so an unmatched source id still changes the
        // slot but requests nothing.
        outer.adSlot.setUnitId(unitId);
        if ("gdt".equals(sourceId)) {
            outer.adSlot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
            GdtAdLoader.loadSplashAd(outer.adSlot, outer.listener, outer, tag, outer.timeout, outer.firstRequest);
        } else if ("tt".equals(sourceId)) {
            outer.adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            TtAdBridge.loadSplashAd(outer.adSlot, outer.listener, outer, tag, outer.timeout, outer.firstRequest);
        } else if ("vv".equals(sourceId)) {
            outer.adSlot.setAppId(AdUnionTool.getAdTool().getAppId("vv"));
            VivoAdBridge.loadSplashAd(outer.adSlot, outer.listener, outer, tag, outer.timeout, outer.firstRequest);
        } else if ("ks".equals(sourceId)) {
            outer.adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
            KsAdManager.loadSplashAd(outer.adSlot, outer.listener, outer, tag, outer.firstRequest);
        }
    }

}
