package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

import unnamed.PlatformChannel;

/** Stand-in for the Flutter engine; no Dart runs. */
public final class a {

    public final Messenger c = new Messenger();

    /** Stand-in for its messenger: call handlers by channel, the app's and Dart's. */
    public static final class Messenger {
        public final Messenger messenger = this;
        public final Map<String, PlatformChannel.Handler> platform = new HashMap<>(), dart = new HashMap<>();
    }
}
