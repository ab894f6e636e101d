/*
 * Drives the ad methods on the host's method channel and checks the replies, the stored tracker
 * events and the calls back to Dart. Every test starts with ads initialised. The SDK's manager,
 * reached through sdk(), exposes fields that make a load fail, skip reward verification or record
 * what was preloaded. AppHost.advance lets posted work run before the asserts, because banner
 * results arrive only after time has passed.
 */
package com.welsatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.ads.AdManager;
import app.base.util.ActivityTracker;
import app.base.util.ScreenUtil;
import app.home.HomePlugin;
import example.AppHost;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private AppHost host;

    @Before
    public void startWithAdsInitialised() {
        host = AppHost.launch();
        host.call("initSDK", null);
        // The advance is 2000 because initSDK answers only after its second 1000, as
        // FirstLaunchTest shows.
        AppHost.advance(2000);
    }

    private static AdUnionTool.UnionAdManager sdk() {
        return AdUnionTool.getAdTool().getAdManager();
    }

    @Test
    public void rewardVideoAnswersThePayloadAndReportsEachStep() throws Exception {
        AppHost.Reply reply = host.call("reward_video", FirstLaunchTest.map("payload", "coins"));

        assertEquals("success coins", reply.toString());
        assertSame(host.activity, ActivityTracker.getInstance().getCurrentActivity());
        List<String> names = StoredEvents.names();
        // Earlier events may already be stored, so the six expected names are compared in order
        // from the first b_show_reward_ad onward.
        int first = names.indexOf("b_show_reward_ad");
        assertEquals(Arrays.asList("b_show_reward_ad", "b_look_video_onload", "b_look_video_onadshow",
                        "b_look_video_onvideocomplete", "b_look_video_onrewardverify", "b_look_video_onadclose"),
                names.subList(first, first + 6));
    }

    @Test
    public void rewardVideoUnverifiedAnswersEmptyAndALoadErrorAnswersAdFail() {
        // With reward verification off, the reply still succeeds but carries an empty payload,
        // which gives "success ".
        sdk().rewardVerify = false;
        assertEquals("success ", host.call("reward_video", FirstLaunchTest.map("payload", "coins")).toString());

        // A load error makes the reward reply an error whose code is "ad fail".
        sdk().loadError = "no fill";
        assertEquals("ad fail", host.call("reward_video", FirstLaunchTest.map("payload", "coins")).errorCode);
    }

    @Test
    public void preloadsUseTheSlotsInForce() {
        // A normal slot id set directly is used by the next reward preload, so the last recorded
        // video slot id is 4321.
        AdManager.normalSlotId = 4321;
        assertEquals("success true", host.call("preload_wf_reward", null).toString());
        assertEquals(Long.valueOf(4321), sdk().preloadedVideoSlotIds.get(sdk().preloadedVideoSlotIds.size() - 1));

        assertEquals("success ", host.call("preloadBanner", null).toString());
        AppHost.advance(100);
        UnionAdSlot slot = sdk().preloadedBannerSlot;
        // The banner slot id is 688100 even though normalSlotId was changed. Its width is the
        // screen's first dimension, the same value AdManager keeps in expressWidth.
        assertEquals(688100, slot.getSlotId());
        assertEquals(ScreenUtil.getScreenSize(host.activity)[0], slot.getExpressWidth());
        assertEquals(AdManager.getInstance().expressWidth, slot.getExpressWidth());
        assertEquals(56, slot.getExpressHeight());
    }

    @Test
    public void bannerFillsThePlatformViewAndItsClickAndDislikeReachDart() throws Exception {
        AppHost.Reply reply = host.call("loadBannerAd", FirstLaunchTest.map("payload", "banner1"));
        AppHost.advance(100);

        assertEquals("success banner1", reply.toString());
        assertTrue(StoredEvents.names().contains("b_ad_banner"));
        PlatformViewFactory factory = host.activity.getFlutterEngine().getPlatformViewRegistry()
                .getFactory("com.welsatra.in/banneradview");
        PlatformView platformView = factory.create(host.activity, 0, new HashMap<>());
        new FrameLayout(host.activity).addView(platformView.getView());
        assertSame(platformView.getView(), HomePlugin.bannerContainer.getParent());
        // Both platform views share the one static bannerContainer, so creating the second view
        // moves the container out of the first and into the second.
        PlatformView secondView = factory.create(host.activity, 1, new HashMap<>());
        new FrameLayout(host.activity).addView(secondView.getView());
        assertSame(secondView.getView(), HomePlugin.bannerContainer.getParent());
        View banner = AdManager.getInstance().bannerAd.getView();
        // The container holds exactly one child, the current banner's view.
        assertEquals(1, HomePlugin.bannerContainer.getChildCount());
        assertSame(banner, HomePlugin.bannerContainer.getChildAt(0));

        AppHost.Reply ownChannel = new AppHost.Reply();
        // The per-view channel with id 0 gets no reply, so kind stays null.
        host.dart.callFromDart("com.welsatra.in/banneradview_0", new MethodCall("any", null), ownChannel);
        assertNull(ownChannel.kind);

        // A click and a dislike cancel reach Dart as clickBannerAd and then closeBannerAd, the
        // first two calls the host recorded.
        banner.performClick();
        AdManager.getInstance().bannerAd.dislikeCallback.onCancel();
        assertEquals(Arrays.asList("clickBannerAd", "closeBannerAd"), host.callsToDart.subList(0, 2));

        // Loading a second banner replaces the first, so the container still has one child.
        host.call("loadBannerAd", FirstLaunchTest.map("payload", "banner2"));
        AppHost.advance(100);
        assertEquals(1, HomePlugin.bannerContainer.getChildCount());
    }

    @Test
    public void bannerLoadErrorAnswersAdFail() {
        sdk().loadError = "no fill";
        AppHost.Reply reply = host.call("loadBannerAd", FirstLaunchTest.map("payload", "banner1"));
        AppHost.advance(100);
        // The banner error appends the SDK's reason to the "ad fail" code.
        assertEquals("error ad fail: no fill", reply.toString());

        // The test passes only if a load with a null callback, and its delayed work, finish
        // without throwing.
        AdManager.getInstance().loadBannerAd(null);
        AppHost.advance(100);
    }
}
