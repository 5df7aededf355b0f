/*
 * Non-map arguments make argument return null; Flutter throws.
 */
package unnamed;

import java.util.Map;

/** Stand-in for Flutter's MethodCall. */
public final class ChannelCall {

    public final String method;
    public final Object arguments;

    public ChannelCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public Object argument(String key) {
        return arguments instanceof Map ? ((Map<?, ?>) arguments).get(key) : null;
    }
}
