package io.flutter.embedding.engine.plugins;

/**
 * Stand-in for Flutter's FlutterPlugin: the engine calls these when it adds or removes a plugin.
 */
public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    /** What the engine hands a plugin; the app reads nothing from it. */
    class FlutterPluginBinding {
    }
}
