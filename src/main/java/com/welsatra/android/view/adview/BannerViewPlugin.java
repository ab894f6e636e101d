/*
 * Registers a factory for the banner platform view with a Flutter engine through a shim plugin
 * registry, keyed by BannerAdView's canonical class name. The factory gets the registrar's
 * messenger, and a key that is already registered makes the call return early.
 */
package com.welsatra.android.view.adview;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.PluginRegistry;

public class BannerViewPlugin {
    /**
     * Flutter asks for this view by this type id, and each view also uses it, plus an underscore
     * and the view id, as its method channel name.
     */
    public static String BANNER_VIEW_TYPE_ID = "com.welsatra.in/banneradview";

    public static void registerWith(FlutterEngine flutterEngine) {
        String pluginKey = BannerAdView.class.getCanonicalName();
        ShimPluginRegistry shimPluginRegistry = new ShimPluginRegistry(flutterEngine);
        if (shimPluginRegistry.hasPlugin(pluginKey)) {
            return;
        }
        PluginRegistry.Registrar registrar = shimPluginRegistry.registrarFor(pluginKey);
        registrar.platformViewRegistry().registerViewFactory(BANNER_VIEW_TYPE_ID, new BannerAdViewFactory(registrar.messenger()));
    }

}
