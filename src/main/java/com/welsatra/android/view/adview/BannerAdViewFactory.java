/*
 * Creates a BannerAdView for each Flutter platform view, passing on the messenger, view id and
 * creation arguments.
 */
package com.welsatra.android.view.adview;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class BannerAdViewFactory extends PlatformViewFactory {
    private final BinaryMessenger messenger;

    public BannerAdViewFactory(BinaryMessenger messenger) {
        this.messenger = messenger;
    }

    @Override
    @SuppressWarnings("unchecked")
    public PlatformView create(Context context, int viewId, Object args) {
        // args is cast to a map without a check, so an argument that is not a map fails here with
        // a ClassCastException.
        return new BannerAdView(context, messenger, viewId, (Map<String, Object>) args);
    }
}
