/*
 * invoke runs Dart's handler synchronously on the caller's thread, whereas Flutter delivers calls
 * asynchronously.
 */
package unnamed;

import io.flutter.embedding.engine.FlutterEngine;

/** Stand-in for Flutter's MethodChannel. */
public final class PlatformChannel {

    /** Stand-in for MethodChannel.MethodCallHandler. */
    public interface Handler {
        void onMethodCall(ChannelCall call, ChannelResult result);
    }

    final FlutterEngine.DartExecutor messenger;
    final String name;

    public PlatformChannel(FlutterEngine.DartExecutor messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setHandler(Handler handler) {
        messenger.platform.put(name, handler);
    }

    /** Calls Dart; `notImplemented` while Dart doesn't listen. */
    public void invoke(String method, Object arguments, ChannelResult result) {
        Handler dart = messenger.dart.get(name);
        if (dart == null) result.notImplemented();
        else dart.onMethodCall(new ChannelCall(method, arguments), result);
    }
}
