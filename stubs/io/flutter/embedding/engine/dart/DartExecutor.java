package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Stand-in for Flutter's DartExecutor, the messenger between the app and Dart. With no Dart code
 * here, a run or a test plays the Dart side: callFromDart delivers a call to the app's handler of a
 * channel, and the handler set with setDartHandler receives every call the app makes towards Dart.
 * Without a Dart handler, such calls are answered notImplemented.
 */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartHandler dartHandler;

    /** The Dart side: receives the channel name with each call from the app. */
    public interface DartHandler {
        void onMethodCall(String channel, MethodCall call, MethodChannel.Result result);
    }

    public void setDartHandler(DartHandler dartHandler) {
        this.dartHandler = dartHandler;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.Result reply = result != null ? result : new MethodChannel.Result() {
            @Override
            public void success(Object value) {
            }

            @Override
            public void error(String code, String message, Object details) {
            }

            @Override
            public void notImplemented() {
            }
        };
        if (dartHandler == null) {
            reply.notImplemented();
        } else {
            dartHandler.onMethodCall(channel, call, reply);
        }
    }

    /**
     * Delivers a call from Dart. A channel with no handler answers notImplemented; a handler that
     * throws answers error "error", as Flutter's channels do.
     */
    public void callFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            // Flutter's channel also sends the exception's stack trace with the error; this stub
            // passes only code and message.
            result.error("error", e.getMessage(), null);
        }
    }
}
