/*
 * Flutter host activity that, when its engine is configured, registers the home channel and the
 * banner view plugin with that engine.
 */
package com.welsatra.android;

import com.welsatra.android.view.adview.BannerViewPlugin;

import app.home.HomePlugin;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

public class MainActivity extends FlutterActivity {
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        HomePlugin.registerChannel(this, flutterEngine);
        BannerViewPlugin.registerWith(flutterEngine);
    }
}
