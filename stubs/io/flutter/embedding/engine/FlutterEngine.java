/*
 * Channels are plain handler maps; nothing crosses to Dart.
 */
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

import unnamed.PlatformChannel;

/** Stand-in for the Flutter engine; no Dart runs. */
public final class FlutterEngine {

    public final DartExecutor dartExecutor = new DartExecutor();

    /** Stand-in for its Dart executor's messenger: call handlers by channel, the app's and Dart's. */
    public static final class DartExecutor {
        public final DartExecutor messenger = this;
        public final Map<String, PlatformChannel.Handler> platform = new HashMap<>(), dart = new HashMap<>();
    }
}
