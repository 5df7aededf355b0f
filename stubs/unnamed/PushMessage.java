/*
 * Carries data only, unlike RemoteMessage.
 */
package unnamed;

import java.util.Map;

/** Stand-in for Firebase's RemoteMessage: a push's data. */
public final class PushMessage {

    final Map<String, String> data;

    public PushMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
