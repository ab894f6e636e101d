package com.welsatra.android.view.adview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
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
    private MethodChannel methodChannel;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, BinaryMessenger messenger, int viewId, Map<String, Object> creationParams) {
        super(context);
        // The channel name is the view type plus the view id, for example
        // com.welsatra.in/banneradview_3.
        methodChannel = new MethodChannel(messenger, BannerViewPlugin.BANNER_VIEW_TYPE_ID + "_" + viewId);
        methodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
    }

    @Override
    public View getView() {
        // Every platform view of this type shows the shared static banner container. A view has
        // only one parent, so the container moves into the platform view that last asked for it.
        if (HomePlugin.bannerContainer.getParent() != this) {
            if (HomePlugin.bannerContainer.getParent() != null) {
                ((ViewGroup) HomePlugin.bannerContainer.getParent()).removeView(HomePlugin.bannerContainer);
            }
            addView(HomePlugin.bannerContainer);
        }
        return this;
    }

    @Override
    public void dispose() {
        methodChannel.setMethodCallHandler(null);
    }

}
