package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's BinaryMessenger. Messages travel as MethodCall objects rather than
 * encoded bytes, since both ends live in this JVM.
 */
public interface BinaryMessenger {
    /** Registers the app's handler for calls from Dart on a channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call from the app towards Dart. */
    void send(String channel, MethodCall call, MethodChannel.Result result);
}
