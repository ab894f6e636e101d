/*
 * Turns ad lifecycle moments (fill, impression, show, click, download, install, reward,
 * completion, errors, timeouts and bidding comparisons) into named events, each with a
 * string-keyed parameter map handed to ReportHandler.onEvent. Most methods start from
 * buildAdParams, which flattens an AdInfo, device-state flags and SDK-wide values into one map,
 * then add or override event-specific keys. Slot reporting has two paths. cacheSlot either stores
 * UnionAdSlot clones in AdCacheManager2.slotCache or reports the slot at once through
 * reportRealSlot. reportRealSlotUnion later sends the collected unit ids per slot and clears them.
 * Some methods also change shared state: AdCacheManager2.cpmRetryCount, AdUnitCache marks, and
 * on-screen tips through ViewUtils for scene 3 ads.
 */
package ad.report.log;

import android.text.TextUtils;
import android.util.Log;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.receiver.InstalledReceiver;
import com.lannevel.union.sdk.utils.SoftKeyboardUtil;
import com.lannevel.union.sdk.utils.ViewUtils;

import ad.sdk.common.env.device.DeviceState;
import ad.bidding.UnionAdBridge;
import ad.bidding.model.AdInfo;
import ad.bidding.report.AdCacheManager2;
import ad.bidding.report.AdUnitCache;
import ad.bidding.report.ErrorReportFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static and the class declares no fields. Every piece of state it reads or
 * changes lives in AdCacheManager2, AdUnitCache, DeviceState, SoftKeyboardUtil or the AdTool
 * singleton.
 */
public final class AdEventReporter {
    /**
     * Download-start and install-start events carry only the buildAdParams map. A null adInfo
     * still sends the event, with an empty map.
     */
    public static void reportDownloadStart(AdInfo adInfo) {
        ReportHandler.onEvent("ad_download_start", buildAdParams(adInfo));
    }

    public static void reportInstallStart(AdInfo adInfo) {
        ReportHandler.onEvent("ad_install_start", buildAdParams(adInfo));
    }

    /**
     * Returns a new HashMap on each call, so callers can add keys or overwrite existing ones
     * without affecting other events; reportError, for example, replaces slot_id and source.
     * Fields are copied as they stand, so values may be null, which HashMap accepts.
     */
    public static Map<String, String> buildAdParams(AdInfo adInfo) {
        Map<String, String> hashMap = new HashMap<>();
        if (adInfo != null) {
        	hashMap.put("is_fs", adInfo.isFs);
        	hashMap.put("slot_id", String.valueOf(adInfo.slotId));
        	hashMap.put("source", adInfo.source);
        	hashMap.put("uuid", adInfo.uuid);
        	// Concatenating with "" renders the value as text; a null reference would become the
        	// string "null" rather than a null entry.
        	hashMap.put("is_force", adInfo.isForce + "");
        	hashMap.put("unitId", adInfo.unitId);
        	hashMap.put("scene", String.valueOf(adInfo.scene));
        	hashMap.put("origin", adInfo.origin);
        	hashMap.put("app_info", adInfo.appInfo);
        	hashMap.put("web_info", adInfo.webInfo);
        	hashMap.put("download_pkg_name", adInfo.downloadPkgName);
        	hashMap.put("download_app_name", adInfo.downloadAppName);
        	hashMap.put("link", adInfo.link);
        	hashMap.put("title", adInfo.title);
        	hashMap.put("is_app", String.valueOf(adInfo.isApp));
        	hashMap.put("video_duration", String.valueOf(adInfo.videoDuration));
        	hashMap.put("img", adInfo.img);
        	hashMap.put("video", adInfo.video);
        	hashMap.put("type", String.valueOf(adInfo.type));
        	hashMap.put("ecpm", String.valueOf(adInfo.ecpm));
        	hashMap.put("ecpm_level", adInfo.ecpmLevel);
        	hashMap.put("wf_sort", adInfo.wfSort);
        	hashMap.put("wf_switch", adInfo.wfSwitch);
        	hashMap.put("cpm", adInfo.cpm);
        	hashMap.put("req_count", adInfo.reqCount + "");
        	hashMap.put("cache_time", adInfo.cacheTime);
        	hashMap.put("app_category_name", adInfo.appCategoryName);
        	hashMap.put("demoUrl", adInfo.demoUrl);
        	hashMap.put("ad_company", adInfo.adCompany);
        	// wifi_proxy comes from a call to DeviceState.checkWifiProxy made on every build, with
        	// the AdTool context. The isWifiProxy key below reads a DeviceState field as it
        	// currently stands.
        	hashMap.put("wifi_proxy", "" + DeviceState.checkWifiProxy(AdTool.getAdTool().getContext()));
        	// resp_time is added only when positive, so a zero or negative response time leaves
        	// the key out instead of sending "0".
        	if (adInfo.respTime > 0) {
            hashMap.put("resp_time", "" + adInfo.respTime);
        	}
        	hashMap.put("parse_type", "" + adInfo.parseType);
        	// ymb_source is added only for the source "ymb", in any letter case. Calling
        	// equalsIgnoreCase on the literal means a null source simply fails the test.
        	if ("ymb".equalsIgnoreCase(adInfo.source)) {
            hashMap.put("ymb_source", adInfo.ymbSource);
        	}
        	hashMap.put("rty_cn", "" + adInfo.rtyCn);
        	hashMap.put("request_id", adInfo.requestId);
        	hashMap.put("tag_id", adInfo.tagId);
        	hashMap.put("is_high_ad", "" + adInfo.isHighAd);
        	hashMap.put("origin_slotId", "" + adInfo.originSlotId);
        	hashMap.put("ad_cache_num", "" + adInfo.adCacheNum);
        	// These flags read static DeviceState fields directly. The method does not refresh
        	// them, so they report whatever was last stored there.
        	hashMap.put("isUserUsbDebug", "" + DeviceState.isUserUsbDebug);
        	hashMap.put("serviceCounts", "" + DeviceState.serviceCounts);
        	hashMap.put("isHook", "" + DeviceState.isHook);
        	hashMap.put("isEmulator", "" + DeviceState.isEmulator);
        	hashMap.put("isRunningInVirtualApk", "" + DeviceState.isRunningInVirtualApk);
        	hashMap.put("isWifiProxy", "" + DeviceState.isWifiProxy);
        	hashMap.put("isVPN", "" + DeviceState.isVpn);
        	hashMap.put("isXposedExistAndDisableIt", "" + DeviceState.isXposedExist);
        	hashMap.put("isRoot", "" + DeviceState.isRoot);
        	// is_tf comes from the adx manager, the same call the slot events use, so ad events
        	// and slot events both carry it.
        	hashMap.put("is_tf", AdTool.getAdTool().getAdxManager().getIs_tf());
        	hashMap.put("gdt_ad_type", "" + adInfo.gdtAdType);
        	hashMap.put("pro_type", "" + adInfo.proType);
        	// is_hu is a static flag read from AdCacheManager2 at build time.
        	hashMap.put("is_hu", "" + AdCacheManager2.isHu);
        	// The keyboard counters are read from the SoftKeyboardUtil singleton each time a map
        	// is built.
        	hashMap.put("show_keyboard_num", "" + SoftKeyboardUtil.getInstance().getShowKeyboardNum());
        	hashMap.put("show_keyboard_num_2", "" + SoftKeyboardUtil.getInstance().getShowKeyboardNum2());
        	hashMap.put("show_keyboard_height", "" + SoftKeyboardUtil.getInstance().getShowKeyboardNum2());
        	hashMap.put("mixed", String.valueOf(adInfo.mixed));
        	hashMap.put("loss_cpm", "" + adInfo.lossCpm);
        }

        // With a null adInfo the map is empty. The device flags and SDK-wide values are also
        // missing, because every put sits inside the null check.
        return hashMap;
    }
    
    /**
     * Adds install_sr = "1" on top of the full ad map before sending ad_installed.
     */
    public static void reportInstalled(AdInfo adInfo) {
        Map<String, String> buildAdParams = buildAdParams(adInfo);
        buildAdParams.put("install_sr", "1");
        ReportHandler.onEvent("ad_installed", buildAdParams);
    }

    // Counts consecutive impressions whose cpm is at or below the configured threshold
    public static void countCpmRetry(AdInfo adInfo) {
        // Any failure here is swallowed and leaves the counter unchanged. This covers a null
        // adInfo, a null cpm and a cpm that Double.parseDouble cannot read.
        try {
            BLogger.d("UAD_RETRY_CPM_LOG", adInfo.slotId + "  cpm " + adInfo.cpm + " 上一次cpm<=" + 50 + "累计次数为 " + AdCacheManager2.cpmRetryCount);
            // A threshold (getLcpc) of exactly 0 turns counting off: the counter is neither
            // increased nor reset.
            if (AdTool.getAdTool().getAdxManager().getLcpc() == 0.0d) {
                return;
            }
            // Example: with a threshold of 30, cpms "20", "30" and "45" give counts 1, 2 and 0. A
            // cpm equal to the threshold counts as low, and any higher cpm resets the run to zero.
            if (Double.parseDouble(adInfo.cpm) <= AdTool.getAdTool().getAdxManager().getLcpc()) {
                AdCacheManager2.cpmRetryCount++;
            } else {
                AdCacheManager2.cpmRetryCount = 0;
            }
            BLogger.d("UAD_RETRY_CPM_LOG", " 当前cpm<=" + 50 + "累计次数  " + AdCacheManager2.cpmRetryCount);
        } catch (Exception unused) {
        }
    }

    /**
     * The base map is empty (null AdInfo), so the event carries only slot_id, source, error_code
     * and error_message.
     */
    public static void reportError(long slotId, String source, int errorCode, String errorMessage) {
        Map<String, String> buildAdParams = buildAdParams(null);
        buildAdParams.put("slot_id", String.valueOf(slotId));
        buildAdParams.put("source", source);
        buildAdParams.put("error_code", String.valueOf(errorCode));
        buildAdParams.put("error_message", errorMessage);
        ReportHandler.onEvent("ad_error", buildAdParams);
    }

    /**
     * The fill event is sent even for a null adInfo. The unit is marked in AdUnitCache only when
     * an AdInfo exists, using whatever AdUnitCache.getUnit returns for its unitId.
     */
    public static void reportFill(AdInfo adInfo) {
        ReportHandler.onEvent("ad_fill", buildAdParams(adInfo));
        if (adInfo != null) {
            AdUnitCache.markUnit(AdUnitCache.getUnit(adInfo.unitId));
        }
    }

    /**
     * exposure_time is added as the decimal text of the long argument.
     */
    public static void reportExposure(AdInfo adInfo, long exposureTime) {
        Map<String, String> buildAdParams = buildAdParams(adInfo);
        buildAdParams.put("exposure_time", String.valueOf(exposureTime));
        ReportHandler.onEvent("ad_exposure", buildAdParams);
    }

    /**
     * Builds its own minimal map instead of using buildAdParams. It sends only source, plus
     * slot_id when an adInfo is given.
     */
    public static void reportNoShow(AdInfo adInfo, String source) {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("source", source);
        if (adInfo != null) {
            hashMap.put("slot_id", String.valueOf(adInfo.slotId));
        }
        ReportHandler.onEvent("ad_no_show", hashMap);
    }

    // Reports the slots collected by cacheSlot; a null slot flushes every cached slot
    public static void reportRealSlotUnion(UnionAdSlot unionAdSlot) {
        try {
            if (unionAdSlot != null) {
                // The slot must have a non-null, non-empty cached list. Otherwise nothing is sent
                // for it, although AdUnitCache.flush at the end still runs.
                if (AdCacheManager2.slotCache.containsKey(unionAdSlot.getSlotId()) && AdCacheManager2.slotCache.get(unionAdSlot.getSlotId()) != null && AdCacheManager2.slotCache.get(unionAdSlot.getSlotId()).size() > 0) {
                    Map hashMap = new HashMap();
                    // Unlike the null-slot branch, is_fs, wf_switch, wf_sort and rty_cn come from
                    // the slot passed in, not from the cached clones.
                    hashMap.put("is_fs", unionAdSlot.getIs_fs());
                    hashMap.put("slot_id", String.valueOf(unionAdSlot.getSlotId()));
                    hashMap.put("is_tf", AdTool.getAdTool().getAdxManager().getIs_tf());
                    hashMap.put("wf_switch", unionAdSlot.getWf_switch());
                    hashMap.put("wf_sort", unionAdSlot.getWf_sort());
                    hashMap.put("rty_cn", unionAdSlot.getRty_cn() + "");
                    StringBuilder stringBuilder = new StringBuilder();
                    int i = 0;
                    if (AdCacheManager2.slotCache.containsKey(unionAdSlot.getSlotId())) {
                        if (AdCacheManager2.slotCache.get(unionAdSlot.getSlotId()) != null) {
                            // Example: cached clones with unit ids "a" and "b" give unitId_list
                            // "a,b,". Each id is followed by a comma, including the last one.
                            while (i < AdCacheManager2.slotCache.get(unionAdSlot.getSlotId()).size()) {
                                stringBuilder.append(AdCacheManager2.slotCache.get(Long.valueOf(unionAdSlot.getSlotId())).get(i).getUnitId());
                                stringBuilder.append(",");
                                i++;
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(stringBuilder.toString())) {
                        hashMap.put("unitId_list", stringBuilder.toString());
                        ReportHandler.onEvent("ad_real_slot_union", hashMap);
                        // Clearing after the event keeps the next call from sending the same unit
                        // ids again. The list object stays in slotCache, so cacheSlot keeps
                        // appending to it.
                        AdCacheManager2.slotCache.get(unionAdSlot.getSlotId()).clear();
                    }
                }
            } else {
                // One map is shared by every slot in the loop. Each iteration overwrites
                // unitId_list, slot_id and is_fs before sending.
                Map hashMap = new HashMap();
                StringBuilder stringBuilder = new StringBuilder();
                for (Map.Entry<Long, List<UnionAdSlot>> entry : AdCacheManager2.slotCache.entrySet()) {
                    List<UnionAdSlot> list = entry.getValue();
                    if (list != null && list.size() > 0) {
                        // Each slot's event lists only that slot's unit ids.
                        stringBuilder.setLength(0);
                        long slotId = entry.getKey().longValue();
                        int i = 0;
                        // is_fs ends up as the value of the last clone in the slot's list.
                        String isFs = "0";
                        while (i < list.size()) {
                            stringBuilder.append(list.get(i).getUnitId());
                            stringBuilder.append(",");
                            isFs = list.get(i).getIs_fs();
                            i++;
                        }
                        if (!TextUtils.isEmpty(stringBuilder.toString())) {
                            hashMap.put("unitId_list", stringBuilder.toString());
                            hashMap.put("slot_id", String.valueOf(slotId));
                            hashMap.put("is_fs", isFs);
                            ReportHandler.onEvent("ad_real_slot_union", hashMap);
                            // Only the reported list is emptied, so the loop over slotCache goes
                            // on to the other slots.
                            list.clear();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in either branch, such as a null entry in a cached list, is reported
            // as ad_real_slot_union_error carrying only the exception message.
            Map hashMap = new HashMap();
            hashMap.put("errorMsg", e.getMessage());
            ReportHandler.onEvent("ad_real_slot_union_error", hashMap);
        }
        // AdUnitCache.flush runs after either branch and after the error path, so it runs on every
        // call.
        AdUnitCache.flush();
    }

    /**
     * ad_slot is sent only for a non-null slot that has rty_cn of zero or below, is not a bidding
     * slot, is not high and is not isOtherAD. Every other slot is dropped without an event.
     */
    public static void reportSlot(UnionAdSlot unionAdSlot, String source) {
        if (unionAdSlot != null && unionAdSlot.getRty_cn() <= 0 && !unionAdSlot.isBiddingSlot() && !unionAdSlot.isHigh()) {
            if (!unionAdSlot.isOtherAD()) {
                Map hashMap = new HashMap();
                hashMap.put("is_fs", unionAdSlot.getIs_fs());
                hashMap.put("slot_id", String.valueOf(unionAdSlot.getSlotId()));
                hashMap.put("ad_count", String.valueOf(unionAdSlot.getAdCount()));
                hashMap.put("source", source);
                hashMap.put("wf_switch", unionAdSlot.getWf_switch());
                hashMap.put("wf_sort", unionAdSlot.getWf_sort());
                hashMap.put("is_tf", AdTool.getAdTool().getAdxManager().getIs_tf());
                // adx and ctest sources report the rpm unless it is "0"
                hashMap.put("cpm", !"adx".equalsIgnoreCase(source) && !"ctest".equalsIgnoreCase(source) || "0".equals(unionAdSlot.getRpm())
                        ? unionAdSlot.getCpm() : unionAdSlot.getRpm());
                hashMap.put("req_count", unionAdSlot.getReq_count() + "");
                ReportHandler.onEvent("ad_slot", hashMap);
            }
        }
    }

    /**
     * ErrorReportFilter decides the outcome. If it accepts, an event is sent and a non-null slot's
     * unit is marked dropped. If it rejects, no event is sent and the unit is passed to
     * AdUnitCache.markUnit instead. Exceptions from either path are swallowed.
     */
    public static void reportDropThird(UnionAdSlot unionAdSlot, String source, int errorCode, String errorMessage) {
        try {
            if (ErrorReportFilter.shouldReportError(source, errorCode, errorMessage)) {
                Map buildAdParams = buildAdParams(null);
                if (unionAdSlot != null) {
                    buildAdParams.put("slot_id", String.valueOf(unionAdSlot.getSlotId()));
                    buildAdParams.put("unitId", unionAdSlot.getUnitId());
                }
                buildAdParams.put("source", source);
                buildAdParams.put("error_code", String.valueOf(errorCode));
                buildAdParams.put("error_message", errorMessage);
                // The cpm key is always set, to null when there is no slot.
                buildAdParams.put("cpm", unionAdSlot != null ? unionAdSlot.getCpm() : null);
                ReportHandler.onEvent("ad_drop_thrid", buildAdParams);
                if (unionAdSlot != null) {
                    AdUnitCache.markDropped(unionAdSlot.getUnitId());
                }
                return;
            }
            AdUnitCache.markUnit(unionAdSlot.getUnitId());
        } catch (Exception unused) {
        }
    }

    /**
     * Uses the same ad_error event name as reportError, with a fixed error_code of "60007". These
     * events differ from reportError's by that code and by the unitId and cpm keys.
     */
    public static void reportSlotError(UnionAdSlot unionAdSlot, String source, String errorMessage) {
        Map buildAdParams = buildAdParams(null);
        if (unionAdSlot != null) {
            buildAdParams.put("slot_id", String.valueOf(unionAdSlot.getSlotId()));
            buildAdParams.put("unitId", unionAdSlot.getUnitId());
        }
        buildAdParams.put("source", source);
        buildAdParams.put("error_code", "60007");
        buildAdParams.put("error_message", errorMessage);
        buildAdParams.put("cpm", unionAdSlot != null ? unionAdSlot.getCpm() : null);
        ReportHandler.onEvent("ad_error", buildAdParams);
    }

    // Waterfall slots (wf_switch other than "2"/"3") are collected and reported later as a batch
    public static void cacheSlot(UnionAdSlot unionAdSlot, String source, boolean isCache) {
        if (unionAdSlot != null) {
            // An exception here, for example from clone, is swallowed, so that slot is neither
            // cached nor reported.
            try {
                // When isCache is false, or wf_switch is "2" or "3", the slot is reported at once
                // through reportRealSlot instead of being cached.
                if (isCache && !"2".equals(unionAdSlot.getWf_switch()) && !"3".equals(unionAdSlot.getWf_switch())) {
                    // A missing key and a null list both start a new one-element list. Otherwise
                    // the clone is added to the end of the existing list.
                    if (!AdCacheManager2.slotCache.containsKey(unionAdSlot.getSlotId()) || AdCacheManager2.slotCache.get(unionAdSlot.getSlotId()) == null) {
                        List arrayList = new ArrayList();
                        // A clone is stored rather than the caller's object.
                        arrayList.add(unionAdSlot.clone());
                        AdCacheManager2.slotCache.put(unionAdSlot.getSlotId(), arrayList);
                        return;
                    }
                    AdCacheManager2.slotCache.get(unionAdSlot.getSlotId()).add(unionAdSlot.clone());
                    return;
                }
                reportRealSlot(unionAdSlot, source);
            } catch (Exception unused) {
            }
        }
    }

    /**
     * These are separate if tests, not an else-if chain. For the three ad types, the ad's
     * getCacheTime is written into its AdInfo so that buildAdParams reports it as cache_time. Any
     * exception inside is swallowed, and then no event is sent.
     */
    public static void reportShowTimeout(Object obj) {
        try {
            AdInfo adInfo = null;
            if (obj != null && (obj instanceof UnionRewardVideoAd)) {
                adInfo = ((UnionRewardVideoAd) obj).getAdInfo();
                // This assignment changes the AdInfo object the ad holds, not a copy made here.
                adInfo.cacheTime = ((UnionRewardVideoAd) obj).getCacheTime();
                BLogger.d("UAD_LOG", "缓存广告过期，slot_id:" + adInfo.slotId + " source:" + adInfo.source + " cpm:" + adInfo.cpm + " unitId:" + adInfo.unitId + " cacheTime:" + adInfo.cacheTime);
            }
            if (obj != null && (obj instanceof UnionSplashAd)) {
                adInfo = ((UnionSplashAd) obj).getAdInfo();
                if (adInfo != null) {
                    BLogger.d("UAD_LOG", "缓存广告过期，slot_id:" + adInfo.slotId);
                }
                adInfo.cacheTime = ((UnionSplashAd) obj).getCacheTime();
            }
            if (obj != null && (obj instanceof UnionFullScreenVideoAd)) {
                adInfo = ((UnionFullScreenVideoAd) obj).getAdInfo();
                if (adInfo != null) {
                    BLogger.d("UAD_LOG", "缓存广告过期，slot_id:" + adInfo.slotId);
                }
                adInfo.cacheTime = ((UnionFullScreenVideoAd) obj).getCacheTime();
            }
            // A raw AdInfo is used as it is, so its existing cacheTime is reported unchanged.
            if (obj != null && (obj instanceof AdInfo)) {
                adInfo = (AdInfo) obj;
                BLogger.d("UAD_LOG", "缓存广告过期，slot_id:" + adInfo.slotId);
            }
            // If obj is null or of another type, adInfo stays null and the event carries an empty
            // map.
            ReportHandler.onEvent("ad_show_timeout", buildAdParams(adInfo));
        } catch (Exception unused) {
        }
    }

    /**
     * Sends only the pb_pg key with the page value given.
     */
    public static void reportPbStart(String pbPage) {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("pb_pg",pbPage);
        ReportHandler.onEvent("pb_start", hashMap);
    }
    /**
     * No ad fields are included. init_success is the decimal text of the int passed in.
     */
    public static void reportInit(String source, int initSuccess, String errorMessage) {
        Map buildAdParams = buildAdParams(null);
        buildAdParams.put("source", source);
        buildAdParams.put("init_success", String.valueOf(initSuccess));
        buildAdParams.put("error_message", errorMessage);
        ReportHandler.onEvent("ad_init", buildAdParams);
    }

    /**
     * The base map describes adInfo. slot_id is then overridden with the slotId argument, and the
     * compare_* keys describe obj, the ad it is compared against. If obj is null, compare_cpm is
     * the manager's average cpm for the slot. For an unhandled type, no compare keys are added.
     */
    public static void reportBiddingCompare(String str, long slotId, AdInfo adInfo, Object obj, String eventName) {
        Map buildAdParams = buildAdParams(adInfo);
        buildAdParams.put("slot_id", String.valueOf(slotId));
        // third_bidding_source keeps the original str. The parameter is reused below for
        // compare_cpm only after this put.
        buildAdParams.put("third_bidding_source", str);
        try {
            int lowestCpm;
            if (obj == null) {
                buildAdParams.put("compare_cpm", String.valueOf(AdTool.getAdTool().getAdxManager().getAvgCpm(slotId)));
            } else if (obj instanceof UnionRewardVideoAd) {
                lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) obj).getAdInfo().slotId);
                // compare_cpm is either the compared ad's own cpm or the manager's lowest cpm for
                // that ad's slot. A lowest cpm of zero or below always falls back to the ad's own
                // cpm.
                if (!"1".endsWith(((UnionRewardVideoAd) obj).getAdInfo().cpm) || lowestCpm <= 0) {
                    str = ((UnionRewardVideoAd) obj).getAdInfo().cpm;
                } else {
                    str = String.valueOf(lowestCpm);
                }
                buildAdParams.put("compare_cpm", str);
                buildAdParams.put("compare_unitId", ((UnionRewardVideoAd) obj).getAdInfo().unitId);
                buildAdParams.put("compare_source", ((UnionRewardVideoAd) obj).getAdInfo().source);
                // Only the reward-video branch adds the cpm_create and source_create fields.
                buildAdParams.put("compare_cpm_create", ((UnionRewardVideoAd) obj).getAdInfo().cpmCreate);
                buildAdParams.put("compare_source_create", ((UnionRewardVideoAd) obj).getAdInfo().sourceCreate);
            } else if (obj instanceof UnionInteractionAd) {
                lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionInteractionAd) obj).getAdInfo().slotId);
                if (!"1".endsWith(((UnionInteractionAd) obj).getAdInfo().cpm) || lowestCpm <= 0) {
                    str = ((UnionInteractionAd) obj).getAdInfo().cpm;
                } else {
                    str = String.valueOf(lowestCpm);
                }
                buildAdParams.put("compare_cpm", str);
                buildAdParams.put("compare_unitId", ((UnionInteractionAd) obj).getAdInfo().unitId);
                buildAdParams.put("compare_source", ((UnionInteractionAd) obj).getAdInfo().source);
            } else if (obj instanceof UnionSplashAd) {
                // Splash, banner and feed ads report their own cpm directly, with no lowest-cpm
                // substitution.
                buildAdParams.put("compare_cpm", ((UnionSplashAd) obj).getAdInfo().cpm);
                buildAdParams.put("compare_unitId", ((UnionSplashAd) obj).getAdInfo().unitId);
                buildAdParams.put("compare_source", ((UnionSplashAd) obj).getAdInfo().source);
            } else if (obj instanceof UnionBannerAd) {
                buildAdParams.put("compare_cpm", ((UnionBannerAd) obj).getAdInfo().cpm);
                buildAdParams.put("compare_unitId", ((UnionBannerAd) obj).getAdInfo().unitId);
                buildAdParams.put("compare_source", ((UnionBannerAd) obj).getAdInfo().source);
            } else if (obj instanceof UnionFeedAd) {
                buildAdParams.put("compare_cpm", ((UnionFeedAd) obj).getAdInfo().cpm);
                buildAdParams.put("compare_unitId", ((UnionFeedAd) obj).getAdInfo().unitId);
                buildAdParams.put("compare_source", ((UnionFeedAd) obj).getAdInfo().source);
            }
        } catch (Exception unused) {
        }
        // This send sits outside the try, so the event goes out even after an exception, with
        // whatever keys were set by then.
        ReportHandler.onEvent(eventName, buildAdParams);
    }

    public static void reportBiddingError(String biddingSource, long slotId, String errName, String errorMessage) {
        // Uses the key "slotId" rather than "slot_id". The error message is stored under "msg".
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("msg", errorMessage);
        hashMap.put("slotId", String.valueOf(slotId));
        hashMap.put("errName", errName);
        hashMap.put("third_bidding_source", biddingSource);
        ReportHandler.onEvent("third_bidding_error", hashMap);
    }

    /**
     * bx_info and ad_online_status are added only when non-empty, so empty strings are left out
     * instead of being sent blank.
     */
    public static void reportShow(AdInfo adInfo) {
        Map<String, String> buildAdParams = buildAdParams(adInfo);
        if (adInfo != null && !TextUtils.isEmpty(adInfo.bxInfo)) {
            buildAdParams.put("bx_info", adInfo.bxInfo);
        }
        if (adInfo != null && !TextUtils.isEmpty(adInfo.adOnlineStatus)) {
            buildAdParams.put("ad_online_status", adInfo.adOnlineStatus);
        }
        ReportHandler.onEvent("ad_show", buildAdParams);
    }

    /**
     * For scene 3 it removes the click and countdown tips, the same as reportComplete.
     * reportImpress adds those tips.
     */
    public static void reportReward(AdInfo adInfo) {
        ReportHandler.onEvent("ad_reward", buildAdParams(adInfo));
        if (adInfo != null && adInfo.scene == 3) {
            ViewUtils.removeClickViewTips();
            ViewUtils.removeFullCountdownViewTips();
        }
    }

    /**
     * Sends one event per slot straight away; cacheSlot routes here. Unlike reportSlot, it filters
     * nothing but null and also carries unitId and rty_cn.
     */
    public static void reportRealSlot(UnionAdSlot unionAdSlot, String source) {
        if (unionAdSlot != null) {
            Map hashMap = new HashMap();
            hashMap.put("is_fs", unionAdSlot.getIs_fs());
            hashMap.put("slot_id", String.valueOf(unionAdSlot.getSlotId()));
            hashMap.put("unitId", unionAdSlot.getUnitId());
            hashMap.put("ad_count", String.valueOf(unionAdSlot.getAdCount()));
            hashMap.put("source", source);
            hashMap.put("is_tf", AdTool.getAdTool().getAdxManager().getIs_tf());
            // Example: source "ADX" with rpm "12" sends cpm "12". Source "ADX" with rpm "0", or
            // any other source, sends getCpm().
            hashMap.put("cpm", !"adx".equalsIgnoreCase(source) && !"ctest".equalsIgnoreCase(source) || "0".equals(unionAdSlot.getRpm())
                    ? unionAdSlot.getCpm() : unionAdSlot.getRpm());
            hashMap.put("wf_switch", unionAdSlot.getWf_switch());
            hashMap.put("wf_sort", unionAdSlot.getWf_sort());
            hashMap.put("rty_cn", unionAdSlot.getRty_cn() + "");
            ReportHandler.onEvent("ad_real_slot", hashMap);
        }
    }

    /**
     * This else-if chain covers seven types, including interaction, banner and feed ads. Each ad's
     * getCacheTime is copied into its AdInfo before building the map. A null or unmatched obj
     * sends an empty map, and any exception is swallowed, in which case no event is sent.
     */
    public static void reportCacheTimeout(Object obj) {
        try {
            AdInfo adInfo = null;
            if (obj != null && (obj instanceof UnionRewardVideoAd)) {
                adInfo = ((UnionRewardVideoAd) obj).getAdInfo();
                if (adInfo != null) {
                    BLogger.d("UAD_LOG", "缓存广告过期，slot_id:" + adInfo.slotId);
                }
                adInfo.cacheTime = ((UnionRewardVideoAd) obj).getCacheTime();
            } else if (obj != null && (obj instanceof UnionSplashAd)) {
                adInfo = ((UnionSplashAd) obj).getAdInfo();
                if (adInfo != null) {
                    BLogger.d("UAD_LOG", "缓存广告过期，slot_id:" + adInfo.slotId);
                }
                adInfo.cacheTime = ((UnionSplashAd) obj).getCacheTime();
            } else if (obj != null && (obj instanceof UnionFullScreenVideoAd)) {
                adInfo = ((UnionFullScreenVideoAd) obj).getAdInfo();
                if (adInfo != null) {
                    BLogger.d("UAD_LOG", "缓存广告过期，slot_id:" + adInfo.slotId);
                }
                adInfo.cacheTime = ((UnionFullScreenVideoAd) obj).getCacheTime();
            } else if (obj != null && (obj instanceof AdInfo)) {
                adInfo = (AdInfo) obj;
                BLogger.d("UAD_LOG", "缓存广告过期，slot_id:" + adInfo.slotId);
            } else if (obj != null && (obj instanceof UnionInteractionAd)) {
                adInfo = ((UnionInteractionAd) obj).getAdInfo();
                if (adInfo != null) {
                    BLogger.d("UAD_LOG", "缓存广告过期，slot_id:" + adInfo.slotId);
                }
                adInfo.cacheTime = ((UnionInteractionAd) obj).getCacheTime();
            } else if (obj != null && (obj instanceof UnionBannerAd)) {
                adInfo = ((UnionBannerAd) obj).getAdInfo();
                if (adInfo != null) {
                    BLogger.d("UAD_LOG", "缓存广告过期，slot_id:" + adInfo.slotId);
                }
                adInfo.cacheTime = ((UnionBannerAd) obj).getCacheTime();
            } else if (obj != null && (obj instanceof UnionFeedAd)) {
                // Feed ads log under the UAD_FEED_LOG tag; the other types use UAD_LOG.
                adInfo = ((UnionFeedAd) obj).getAdInfo();
                if (adInfo != null) {
                    BLogger.d("UAD_FEED_LOG", "缓存广告过期，slot_id:" + adInfo.slotId);
                }
                adInfo.cacheTime = ((UnionFeedAd) obj).getCacheTime();
            }
            ReportHandler.onEvent("ad_cache_timeout", buildAdParams(adInfo));
        } catch (Exception unused) {
        }
    }

    /**
     * Sends only error_message, with no ad or device fields.
     */
    public static void reportWfError(String errorMessage) {
        Map hashMap = new HashMap();
        hashMap.put("error_message", errorMessage);
        ReportHandler.onEvent("ad_wf_error", hashMap);
    }

    /**
     * With an adInfo, its downloadPkgName and the AdInfo are passed to InstalledReceiver.a before
     * the click event is sent. A null adInfo skips that step and sends the event with an empty
     * map.
     */
    public static void reportClick(AdInfo adInfo) {
        Map<String, String> buildAdParams = buildAdParams(adInfo);
        if (adInfo != null) {
            String pkgName = adInfo.downloadPkgName;
            Log.d("UAD_LOG", "点击了广告,准备加入安装队列 " + pkgName);
            InstalledReceiver.a(pkgName, adInfo);
        }
        ReportHandler.onEvent("ad_click", buildAdParams);
    }

    /**
     * Plain event built from buildAdParams, with no side effects.
     */
    public static void reportFillSame(AdInfo adInfo) {
        ReportHandler.onEvent("ad_fill_same", buildAdParams(adInfo));
    }

    /**
     * For scene 3 the event is sent first. Then cpm-retry counting, the UnionAdBridge tag update
     * and the three tip views run, in that order. countCpmRetry is called only from here in this
     * class.
     */
    public static void reportImpress(AdInfo adInfo) {
        ReportHandler.onEvent("ad_impress", buildAdParams(adInfo));
        if (adInfo != null && adInfo.scene == 3) {
            countCpmRetry(adInfo);
            UnionAdBridge.updateAdTags(adInfo);
            ViewUtils.addRewardViewTips();
            ViewUtils.addClickViewTips(adInfo);
            ViewUtils.addFullCountdownViewTips(adInfo);
        }
    }

    /**
     * For scene 3 it removes the click and countdown tips that reportImpress added, the same as
     * reportReward.
     */
    public static void reportComplete(AdInfo adInfo) {
        ReportHandler.onEvent("ad_complete", buildAdParams(adInfo));
        if (adInfo != null && adInfo.scene == 3) {
            ViewUtils.removeClickViewTips();
            ViewUtils.removeFullCountdownViewTips();
        }
    }

    /**
     * Close, time-over and skip are plain events built from buildAdParams. They change no shared
     * state, and a null adInfo sends an empty map.
     */
    public static void reportClose(AdInfo adInfo) {
        ReportHandler.onEvent("ad_close", buildAdParams(adInfo));
    }

    public static void reportTimeover(AdInfo adInfo) {
        ReportHandler.onEvent("ad_timeover", buildAdParams(adInfo));
    }

    public static void reportSkip(AdInfo adInfo) {
        ReportHandler.onEvent("ad_skip", buildAdParams(adInfo));
    }
}
