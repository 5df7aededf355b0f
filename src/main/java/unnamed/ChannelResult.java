/*
 * Default reply for calls the app makes to Dart. success drops the reply, while error and
 * notImplemented both add this result's event to the activity's pending queue, for Dart to fetch
 * later with `pending`.
 */
package unnamed;

import java.util.Map;

import app.relate.demo.relate_app.MainActivity;

/** A channel call's reply; for a call event sent to Dart, queues it unless Dart takes it. */
public class ChannelResult {

    final MainActivity activity;
    final Map<String, Object> event;

    public ChannelResult(MainActivity activity, Map<String, Object> event) {
        this.activity = activity;
        this.event = event;
    }

    public void success(Object value) {
    }

    public void error(String code, String message, Object details) {
        notImplemented();
    }

    public void notImplemented() {
        activity.pendingCallEvents.add(event);
    }
}
