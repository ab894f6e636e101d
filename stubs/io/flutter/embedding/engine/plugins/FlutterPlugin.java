package io.flutter.embedding.engine.plugins;

/** Stand-in for Flutter's FlutterPlugin; the app overrides none of its methods. */
public interface FlutterPlugin {
}
