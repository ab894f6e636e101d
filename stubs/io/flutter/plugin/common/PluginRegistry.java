package io.flutter.plugin.common;

import io.flutter.plugin.platform.PlatformViewRegistry;

/** Stand-in for Flutter's PluginRegistry, with only the registrar's members the app calls. */
public interface PluginRegistry {
    interface Registrar {
        PlatformViewRegistry platformViewRegistry();

        BinaryMessenger messenger();
    }
}
