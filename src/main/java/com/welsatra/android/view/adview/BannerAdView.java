package com.welsatra.android.view.adview;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import app.home.HomePlugin;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

/**
 * Flutter platform view for a banner. Each instance listens on its own method channel.
 */
public class BannerAdView extends RelativeLayout implements PlatformView, MethodChannel.MethodCallHandler {

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, BinaryMessenger messenger, int viewId, Map<String, Object> creationParams) {
        super(context);
        // The channel name is the view type plus the view id, for example
        // com.welsatra.in/banneradview_3.
        new MethodChannel(messenger, BannerViewPlugin.NATIVE_CCTV_VIEW_TYPE_ID + "_" + viewId).setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
    }

    @Override
    public View getView() {
        // Returns the shared static view, not this instance, so every platform view of this type
        // shows the same object.
        return HomePlugin.bannerContainer;
    }

    @Override
    public void dispose() {
    }

}
