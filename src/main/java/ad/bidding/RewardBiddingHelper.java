/*
 * Wraps a third-party reward-video library (ULinkSdk and RewardVideoAD) behind the union
 * reward-video interfaces. initSdk must succeed once and set sdkInitialized before loadRewardVideo
 * will request anything. loadRewardVideo builds a RewardVideoAD inside a RewardVideoAdWrapper and
 * forwards selected library events to the caller's UnionRewardVideoAdListener, handing back the
 * wrapper as the ad object. After an auction, notifyBiddingWin and notifyBiddingLoss derive a
 * price scaled by 100 from the rival ad or the slot's average cpm. They may record that price on
 * the losing ad's info, pass it to the wrapped ad, and report the comparison through
 * AdEventReporter.
 */
package ad.bidding;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import ad.bidding.model.RewardVideoAdWrapper;
import ad.bidding.report.AdCacheManager;
import ad.bidding.report.BiddingReporter2;
import ad.callback.AdCallback;
import ad.report.log.AdEventReporter;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.adx.sdk.tracker.report.util.DeviceUtil;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.valdanor.amiibo.AdvertParam;
import com.valdanor.amiibo.ULinkSdk;
import com.valdanor.amiibo.rewardvideo.RewardVideoAD;
import com.valdanor.amiibo.rewardvideo.RewardVideoADListener;
import com.valdanor.amiibo.rewardvideo.RewardVideoAdLoadListener;

/**
 * 激励模板竞价助手类，该类主要作用是加载并展示第三方的广告
 * 并且包含竞胜与竞败的场景调用，根据场景调用 notifyBiddingWin notifyBiddingLoss
 */
public final class RewardBiddingHelper {

  /**
   * Set to true only by a successful initSdk. While it is false, loadRewardVideo fails every
   * request at once; once it is true, initSdk returns early.
   */
  public static boolean sdkInitialized;

  /**
   * 初始化第三方SDK，只需要且必须初始化一次
   *
   * @param context 上下文
   * @param appId   appid
   * @param debug   debug=true表示为debug模式
   */
  public static void initSdk(Context context, String appId, boolean debug) {
    String logTag = "";
    // An empty appId or an earlier successful init makes the call a no-op, and nothing is reported
    // in either case.
    if (TextUtils.isEmpty(appId) || sdkInitialized) {
      return;
    }
    try {
      // split drops trailing empty parts, so "123&" yields one part and is skipped without any
      // report. "&abc" yields two parts but fails the empty-id check below.
      String[] appIDs = appId.split("&");
      //格式为 mediaId&mediaKey
      if (appIDs != null && appIDs.length == 2) {
        String pddMediaID = appIDs[0];
        String pddMediaKey = appIDs[1];
        if (!TextUtils.isEmpty(pddMediaID) && !TextUtils.isEmpty(pddMediaKey)) {
          // The cast requires context to be the Application itself. Any other context throws
          // ClassCastException, which the catch below reports as a failed init.
          ULinkSdk.init((Application) context, pddMediaID, pddMediaKey, debug);
          sdkInitialized = true;
          BLogger.d(logTag, "拼多多广告SDK初始化成功", true);
        } else {
          BLogger.d(logTag, "拼多多广告SDK初始化失败, appKey不能为空", true);
        }
        // The early return above means this reports whether this call succeeded: 1 on success, 0
        // on failure.
        AdEventReporter.reportInit(logTag, sdkInitialized ? 1 : 0, "");
      }
    } catch (Exception e) {
      // If ULinkSdk.init throws, sdkInitialized stays false, so a later call may try again. A null
      // exception message is reported as an empty string.
      AdEventReporter.reportInit(logTag, 0, e.getMessage() == null ? "" : e.getMessage());
      BLogger.e(logTag, "拼多多SDK初始化失败", true);
      e.printStackTrace();
    }
  }

  /** 加载激励视频广告
   *
   * @param unionAdSlot     广告调用参数
   * @param unionRewardVideoAdListener 回调监听，统一使用{@link com.lannevel.union.sdk.UnionRewardVideoAd}方式返回
   * @param adCallback 兼容接口
   * @param logTag 日志Tag
   */
  public static void loadRewardVideo(UnionAdSlot unionAdSlot,
      UnionRewardVideoAd.UnionRewardVideoAdListener unionRewardVideoAdListener, AdCallback adCallback,
      String logTag, boolean isFromCache) {
    // Without a slot or an initialized SDK, the request fails at once with code 60001, both to the
    // listener and to the error report. Slot id 0 is reported when the slot is null.
    if (unionAdSlot == null || !sdkInitialized) {
      if (unionRewardVideoAdListener != null) {
        unionRewardVideoAdListener.onError(60001, "");
      }
      AdEventReporter.reportError(unionAdSlot == null ? 0L : unionAdSlot.getSlotId(), "",
          60001, "");
      Log.e("", "");
      return;
    }
    // Forces one ad per request, whatever the caller set on the slot.
    unionAdSlot.setAdCount(1);
    BLogger.d("", "" + unionAdSlot.getUnitId(), !isFromCache);
    // A cache-mode call whose unit already has a cached ad stops here and tells only adCallback.
    // No request is made and the listener hears nothing.
    if (isFromCache && AdCacheManager.hasCachedAd(unionAdSlot.getUnitId())) {
      if (adCallback!=null) {
        adCallback.onCachedAdAvailable();
      }
      return;
    }
    AdEventReporter.cacheSlot(unionAdSlot, "", isFromCache);
    // The wrapper exists before the ad so the listeners below can hand it back to the caller; its
    // pddAd field is filled in just after.
    final RewardVideoAdWrapper wrapper = new RewardVideoAdWrapper("");
    // Screen size comes from the current activity, so without one the load fails. adCallback is
    // told if it is not yet finished; otherwise the listener gets 60001.
    if (UnionActivityUtils.getInstance().getCurrentActivity() == null) {
      if (adCallback != null && !adCallback.isFinished()) {
        adCallback.onLoadFailed("");
      } else if (unionRewardVideoAdListener != null) {
        unionRewardVideoAdListener.onError(60001, "");
      }
      return;
    }
    // Requests the ad at the current activity's full screen width and height.
    AdvertParam advertParam = new AdvertParam(unionAdSlot.getUnitId(),
        DeviceUtil.getScreenWidth(UnionActivityUtils.getInstance().getCurrentActivity()),
        DeviceUtil.getScreenHeight(UnionActivityUtils.getInstance().getCurrentActivity()),
        1);

    // Only onAdShow, onAdError, onPageDismiss, onVideoStart and onAdReward reach the listener, and
    // the other events are ignored. The caller sees the landing-page dismiss, not onAdClose, as
    // the ad closing.
    wrapper.pddAd = new RewardVideoAD(advertParam, 0,
        new RewardVideoADListener() {
          @Override
          public void onAdLeftApplication(String s) {
            //广告落地页离开调此接口 s = 推广单元id
          }

          @Override
          public void onAdShow(String s) {
            //广告填充成功调此接口 s = 推广单元id
            if (unionRewardVideoAdListener != null) {
              // Passes the wrapper rather than the library ad, so the bidding methods below can
              // cast the ad object back to RewardVideoAdWrapper.
              unionRewardVideoAdListener.onAdShow(wrapper);
            }
          }

          @Override
          public void onAdError(int errorCode, String msg) {
            //广告请求失败调此接口  errorCode=错误码 msg
            if (unionRewardVideoAdListener != null) {
              // The listener can receive onError both from this ad listener and from the load
              // listener below, carrying the library's own codes.
              unionRewardVideoAdListener.onError(errorCode, msg);
            }
          }

          @Override
          public void onAdClick(String s) {
            //点击广告调此接口 s = 单元id
          }

          @Override
          public void onAdClose(String s) {
            //关闭广告调此接口 s = 单元id
          }

          @Override
          public void onVideoComplete(String s) {
            //视频播放完毕调此接口 s = 单元id
          }

          @Override
          public void onPageDismiss(String s) {
            //广告落地页关闭调此接口 s = 推广单元id
            if (unionRewardVideoAdListener != null) {
              unionRewardVideoAdListener.onAdClose();
            }
          }

          @Override
          public void onVideoReward(String s) {
            //视频播放到激励点时调此接口 s = 单元id
          }

          @Override
          public void onVideoStart(String s) {
            //视频播放开始时调此接口 s = 单元id
            if (unionRewardVideoAdListener != null) {
              unionRewardVideoAdListener.onVideoStart();
            }
          }

          @Override
          public void onVideoPause(String s) {
            //视频播放到一半暂停时调此接口 s = 单元id
          }

          @Override
          public void onVideoResume(String s) {
            //视频播放暂停后继续播调此接口 s = 单元id
          }

          @Override
          public void onAdReward(String s) {
            //激励视频激励任务完成调此接口 s = 单元id
            if (unionRewardVideoAdListener != null) {
              unionRewardVideoAdListener.onAdReward();
            }
          }
        });

    // Loading starts immediately. The listener gets onAdLoad as soon as the ad loads, before the
    // video is cached; onVideoCached is only logged.
    wrapper.pddAd.loadRewardVideoAd(new RewardVideoAdLoadListener() {
      @Override
      public void onError(int code, String error, String adUnitId) {
        //广告请求失败调此接口  code = 错误码， error = 错误信息，adUnitId = 推广单元id
        BLogger.e(logTag, "pdd loadRewardVideo onError code=" + code + " error@" + error, true);
        if (unionRewardVideoAdListener != null) {
          unionRewardVideoAdListener.onError(code, error);
        }
      }

      @Override
      public void onRewardVideoAdLoad(String adUnitId) {
        //广告请求成功调此接口  adUnitId = 推广单元id
        BLogger.e(logTag, "pdd loadRewardVideo onRewardVideoAdLoad", true);
        if (unionRewardVideoAdListener != null) {
          // onAdLoad hands back the same wrapper that the show, close and reward events use.
          unionRewardVideoAdListener.onAdLoad(wrapper);
        }
      }

      @Override
      public void onVideoCached(String adUnitId) {
        //广告填充和视频下载成功调此接口  adUnitId = 推广单元id
        BLogger.e(logTag, "pdd loadRewardVideo onVideoCached", true);
      }
    });
  }

  /** 展示激励视频广告
   *
   * @param rewardVideoAD
   */
  public static void showRewardVideo(RewardVideoAD rewardVideoAD) {
    // A null ad is silently ignored.
    if (rewardVideoAD != null) {
      rewardVideoAD.showRewardVideoAd();
    }
  }

  /**
   * 获胜场景调用这个通知
   *
   * @param slotId 广告位ID
   * @param win 赢的广告
   * @param lose 输的广告
   */
  public static void notifyBiddingWin(long slotId, Object win, Object lose) {
    try {
      // Only a UnionRewardVideoAd winner is handled. Any other winner, including null, returns
      // without a report.
      if (!(win instanceof UnionRewardVideoAd)) {
        return;
      }
      if (null == win || ((UnionRewardVideoAd) win).getAdInfo() == null) {
        return;
      }
      double ecpm;

      BLogger.d("UAD_BIDDING_LOG",
          "pdd sendWinNotification ecpm=" + ((UnionRewardVideoAd) win).getAdInfo().ecpm, true);
      // The win price comes from the loser: its cpm, or the lowest cpm when that field is "1",
      // times 100. For example, a loser cpm of "2.5" gives 250.
      if (lose instanceof UnionRewardVideoAd) {
        int reportPrice = AdTool.getAdTool()
            .getAdxManager()
            .getLowestCpm(((UnionRewardVideoAd) lose).getAdInfo().a);

        ecpm = Double.parseDouble(
            "1".equals(((UnionRewardVideoAd) lose).getAdInfo().cpm) ? String.valueOf(reportPrice)
                : ((UnionRewardVideoAd) lose).getAdInfo().cpm) * 100;

        // When BiddingReporter2 returns a non-empty source, its report cpm times 100 overrides the
        // price. That value divided back and the source are then written to the loser's info; for
        // example, a report cpm of 3.0 gives 300.0 and "3.0".
        BiddingReportData bidWinData = BiddingReporter2.buildWinReportData("", (UnionRewardVideoAd) win,
            (UnionRewardVideoAd) lose);
        if (!TextUtils.isEmpty(bidWinData.getSource())) {
          ecpm = bidWinData.getReportCpm() * 100;
          ((UnionRewardVideoAd) lose).getAdInfo().D = "" + ecpm / 100;
          ((UnionRewardVideoAd) lose).getAdInfo().E = bidWinData.getSource();
        }
      } else {
        // With no rival reward ad, the slot's average cpm times 100 becomes the price, so 1.5
        // gives 150.
        ecpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100;
      }
      BLogger.d("UAD_BIDDING_LOG", "pdd 竞价成功，第二高 reportPrice=" + ecpm, true);

      // The price is truncated to an int when passed to the wrapped ad, so 150.9 becomes 150. The
      // winner must be a RewardVideoAdWrapper for the cast to hold.
      BLogger.d("UAD_BIDDING_LOG",
          "pdd sendWinNotification setPrice=" + ((UnionRewardVideoAd) win).getAdInfo().ecpm, true);
      ((RewardVideoAdWrapper) (win)).pddAd.notifyWinPrice((int) ecpm);
      AdEventReporter.reportBiddingCompare("", slotId, ((UnionRewardVideoAd) win).getAdInfo(),
          lose, "third_bidding_win");
    } catch (Exception e) {
      AdEventReporter.reportBiddingError("", slotId, "third_bidding_win",
          e.getLocalizedMessage());
    }
  }

  /**
   * 竞败场景调用这个
   *
   * @param slotId 广告位ID
   * @param win 赢的广告
   * @param lose 输的广告
   */
  public static void notifyBiddingLoss(long slotId, Object win, Object lose) {
    try {
      // Returns only when neither side is a UnionRewardVideoAd, so a call with just a reward-ad
      // loser still proceeds.
      if (!(win instanceof UnionRewardVideoAd) && !(lose instanceof UnionRewardVideoAd)) {
        return;
      }
      // With a winner that has ad info, the price follows the same rule as a win but reads the
      // winner's cpm. For example, a winner cpm of "4" gives 400.
      if (null != win && ((UnionRewardVideoAd) win).getAdInfo() != null) {
        int lowestCpm = AdTool.getAdTool()
            .getAdxManager()
            .getLowestCpm(((UnionRewardVideoAd) win).getAdInfo().a);
        // This is the bidder name given to the loss call. An empty winBidder on the winner's info
        // clears it to an empty string.
        String win_bidder = "other";
        double reportPrice =
            Double.parseDouble(
                "1".equals(((UnionRewardVideoAd) win).getAdInfo().cpm)
                    ? lowestCpm + ""
                    : ((UnionRewardVideoAd) win).getAdInfo().cpm)
                * 100;
        String win_bidder2 = "";

        if ("".equals(((UnionRewardVideoAd) win).getAdInfo().winBidder)) {
          win_bidder = "";
        } else if ("".equals(((UnionRewardVideoAd) win).getAdInfo().winBidder)) {
          win_bidder = "";
        }
        BLogger.d("UAD_BIDDING_LOG",
            "oppo sendLossNotification reportPrice=" + reportPrice + " win_bidder=" + win_bidder,
            true);

        BiddingReportData bidLossData = BiddingReporter2.buildLossReportData("", (UnionRewardVideoAd) win,
            (UnionRewardVideoAd) lose);
        // A non-empty source overrides the price with its report cpm times 100, writes the price
        // and source into the loser's info, and replaces win_bidder with win_bidder2.
        if (!TextUtils.isEmpty(bidLossData.getSource())) {
          reportPrice = bidLossData.getReportCpm() * 100;
          if ("".equals(bidLossData.getSource())) {
            win_bidder2 = "";
          } else if (!"".equals(bidLossData.getSource())) {
            win_bidder2 = win_bidder;
          }
          ((UnionRewardVideoAd) lose).getAdInfo().D = "" + reportPrice / 100;
          ((UnionRewardVideoAd) lose).getAdInfo().E = bidLossData.getSource();
          BLogger.e("UAD_BIDDING_LOG",
              "oppo sendLossNotification reportPrice2=" + reportPrice + " win_bidder2=" + win_bidder2,
              true);
          win_bidder = win_bidder2;
        }
        // This loader sets only pddAd, which has no loss call, so opAd is null for its ads.
        if (((RewardVideoAdWrapper) (lose)).opAd != null) {
          ((RewardVideoAdWrapper) (lose)).opAd.notifyRankLoss(1, win_bidder, (int) reportPrice);
        }
        // The comparison is reported whether or not the loser had an ad object to notify.
        AdEventReporter.reportBiddingCompare("", slotId, ((UnionRewardVideoAd) win).getAdInfo(),
            (UnionRewardVideoAd) lose, "third_bidding_loss");
      } else {
        // With no winner, only a present loser is handled: "other" is the winner and the price is
        // the slot's average cpm times 100, truncated. A non-null winner without ad info falls
        // through with nothing reported.
        if (win == null && lose != null) {
          double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
          BLogger.d("UAD_BIDDING_LOG",
              "oppo sendLossNotification avgCpm=" + avgCpm + " win_bidder=onLine", true);
          if (((RewardVideoAdWrapper) lose).opAd != null) {
            ((RewardVideoAdWrapper) lose).opAd.notifyRankLoss(1, "other",
                (int) (avgCpm * 100));
          }
          AdEventReporter.reportBiddingCompare("", slotId, null, lose,
              "third_bidding_loss");
        }
      }
    } catch (Exception e) {
      // Failures are logged and reported, never thrown, so the caller's bidding flow carries on.
      BLogger.e("UAD_BIDDING_LOG", "sendLossNotification error=" + e.getMessage());
      AdEventReporter.reportBiddingError("", slotId, "third_bidding_loss",
          e.getLocalizedMessage());
    }
  }
}
