package io.flutter.embedding.engine.plugins.shim;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

/**
 * Stand-in for Flutter's ShimPluginRegistry: hands out registrars over one engine and remembers
 * which plugin keys have one.
 */
public class ShimPluginRegistry {
    private static final Map<FlutterEngine, Set<String>> PLUGIN_KEYS = new WeakHashMap<>();
    private final FlutterEngine flutterEngine;
    private final Set<String> pluginKeys;

    public ShimPluginRegistry(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
        // Keys are shared by every registry over the same engine here, whereas Flutter's registry
        // keeps its own keys per instance.
        pluginKeys = PLUGIN_KEYS.computeIfAbsent(flutterEngine, engine -> new HashSet<>());
    }

    public boolean hasPlugin(String pluginKey) {
        return pluginKeys.contains(pluginKey);
    }

    public PluginRegistry.Registrar registrarFor(String pluginKey) {
        // A key already in use is added again silently here; Flutter's registrarFor throws
        // IllegalStateException.
        pluginKeys.add(pluginKey);
        return new PluginRegistry.Registrar() {
            @Override
            public PlatformViewRegistry platformViewRegistry() {
                return flutterEngine.getPlatformViewRegistry();
            }

            @Override
            public BinaryMessenger messenger() {
                return flutterEngine.getDartExecutor();
            }
        };
    }
}
