/*
 * Drives a feed-ad waterfall by holding a slot, the caller's listener and a mutable list of
 * candidate sources, then trying the candidates one at a time. loadWaterfall pops the head
 * candidate on a pool fetched by slot id and copies its settings into the shared slot. It then
 * passes this object as the AdCallback to the matching loader. loadFallback instead picks a source
 * by tag and loads it with no callback. The ready, shown, click and reward hooks do nothing, and
 * handleError never claims an error.
 */
package ad.callback;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.O00000Oo.O00000o0;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.utils.ExecutorServiceFactory;

import ad.bidding.GdtAdLoader;
import ad.bidding.TtAdBridge;
import ad.bidding.UnionAdBridge;

import java.util.List;

/**
 * 信息流瀑布流、串行请求
 */
public final class FeedAdLoader implements AdCallback {
  private static final String TAG = "UAD_FEED_LOG";

  /**
   * Every waterfall step and every fallback writes into this one slot object, so it carries the
   * settings of the candidate tried most recently.
   */
  public UnionAdSlot adSlot;

  public UnionFeedAd.UnionFeedAdListener listener;

  /*瀑布流和串行的候选list*/
  public List<AdSetting.Data.As.Wf.So> candidates;

  /*是否串行*/
  public boolean serial;

  public Handler mainHandler;

  /**
   * @param adSlot      原始的
   * @param candidates  瀑布流和串行的候选list
   * @param listener    调用方回调接口
   */
  public FeedAdLoader(
          UnionAdSlot adSlot, List<AdSetting.Data.As.Wf.So> candidates,
          UnionFeedAd.UnionFeedAdListener listener) {

    this.adSlot = adSlot;
    this.listener = listener;
    this.candidates = candidates;
    // Serial mode is fixed on and is passed to each waterfall loader as its last argument.
    this.serial = true;

    mainHandler = new Handler(Looper.getMainLooper());
  }

  @Override
  public final boolean hasNoCandidates() {
    // A missing slot or listener also counts as having no candidates, so callers treat it as an
    // exhausted list.
    if (adSlot == null || listener == null
            || candidates == null || candidates.size() == 0) {
      return true;
    }

    return false;
  }

  @Override
  public final boolean handleError(int code, String message) {
    // Returning false means a loader never stops early here; it goes on to notify the listener and
    // report, as loadHuaweiReward does.
    return false;
  }

  @Override
  public final void onRewardVerify(List<String> matched, UnionRewardVideoAd rewardVideoAd) {
    //empty
  }

  @Override
  public final void onAdReady() {
    //empty
  }

  @Override
  public final void onAdShown(Object ad) {
    //empty
  }

  @Override
  public final void onAdClick(String adTag) {
    //empty
  }

  @Override
  public final void loadFallback(final String adTag, final String posId) {

    // Without a slot or listener there is nothing to load or notify, so the call returns quietly.
    if (adSlot == null || listener == null) {
      return;
    }

    BLogger.d(
            TAG,
            "信息流广告位 "
                    + adSlot.getSlotId()
                    + " 用 " + adTag + " 补余");

    adSlot.setAdCount(1);

    // This tag uses the gdt app id and the adx unit id for the slot. Slot type 1 takes the native
    // path and any other type takes the express path.
    if ("__sdk__gdt".equals(adTag)) {
      adSlot.setAppId(
              AdUnionTool.getAdTool().getAppId("gdt"));
      adSlot.setUnitId(
              AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "gdt"));

      if (adSlot.getSlotType() == 1) {
        // Passing a null callback means this fallback ends the chain; posId is replaced by an
        // empty string on both gdt paths.
        GdtAdLoader.loadNativeFeedAd(
                adSlot, listener, null, "");
      } else {
        GdtAdLoader.loadExpressFeedAd(
                adSlot, listener, null, "",
                true);
      }

      return;
    }

    if ("__sdk__ssp".equals(adTag)) {
      adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ssp"));
      UnionAdBridge.loadFeedAd(
              adSlot, listener, null, posId, true);

      return;
    }

    // Any tag other than the two checked above, including null, falls through to the tt loader.
    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt"));
    TtAdBridge.loadFeedAd(
            adSlot, listener, null, posId, true);
  }

  @Override
  public final void loadWaterfall(final String posId) {

    // This is the same guard as hasNoCandidates, so an empty list submits nothing and the listener
    // hears nothing from this call.
    if (adSlot == null || listener == null
            || candidates == null
            || candidates.size() == 0) {

      return;
    }

    /*提交给线程池串行处理*/
    ExecutorServiceFactory.getThreadPool(adSlot.getSlotId(), 1)
            .submit(new Runnable() {
              // Each run consumes exactly one candidate. The chain only moves on when
              // loadWaterfall is called again, either by the fallthrough branch below or by
              // whoever holds this callback.
              @Override
              public void run() {
              /*每次都取第0个，若候选数为1，取完后，候选为0*/
                BLogger.d(
                        TAG,
                        "信息流瀑布流串行请求列表"
                                + "长度： " + candidates.size()
                );

                // The head is read before it is removed; for example, with candidates [gdt, tt]
                // this run uses gdt and leaves [tt].
                String adTag = candidates.get(0).getId();
                String unitId = candidates.get(0).getSi();

                BLogger.d(
                        TAG,
                        "瀑布流信息流广告位 "
                                + adSlot.getSlotId()
                                + " 用 " + adTag
                                + " 补余");

                adSlot.setAdCount(1);
                // The candidate's position, validity time and cpm are written to the slot before
                // the request, and wf_switch is set to "1".
                adSlot.setWf_sort("" + candidates.get(0).getPos());
                adSlot.setWf_switch("1");
                adSlot.setValid_time(candidates.get(0).getVt());
                adSlot.setCpm(candidates.get(0).getCpm());

                // The candidate is removed before the load starts, so the next call always sees
                // the following one. An empty list after this point means this is the last try.
                candidates.remove(0);

                adSlot.setUnitId(unitId);

                // Unlike loadFallback, gdt here always takes the express path whatever the slot
                // type. Only gdt receives posId; tt and ks get an empty string.
                if ("gdt".equals(adTag)) {
                  adSlot.setAppId(
                          AdUnionTool.getAdTool().getAppId("gdt"));

                  GdtAdLoader.loadExpressFeedAd(
                          adSlot, listener,
                          FeedAdLoader.this,
                          posId,
                          serial);

                } else if ("tt".equals(adTag)) {
                  adSlot.setAppId(
                          AdUnionTool.getAdTool().getAppId("tt"));

                  TtAdBridge.loadFeedAd(
                          adSlot,
                          listener,
                          FeedAdLoader.this,
                          "",
                          serial);

                } else {
                  // A tag other than gdt, tt or ks uses up its candidate and starts no request, so
                  // the next candidate is tried, or the listener hears of the failure when none is
                  // left.
                  if ("ks".equals(adTag)) {
                    adSlot.setAppId(
                            AdUnionTool.getAdTool().getAppId("ks"));

                    O00000o0.f(
                            adSlot,
                            listener,
                            FeedAdLoader.this,
                            "",
                            serial);
                  } else if (hasNoCandidates()) {
                    // -1 with an empty message is the only error this class raises by itself.
                    listener.onError(-1, "");
                  } else {
                    // This call submits a fresh task to the pool instead of looping inside the
                    // current run.
                    loadWaterfall(posId);
                  }
                }
              }
            });
  }

}
