/*
 * Routes Dart's calls by the id given at construction. Id 1 hands every call to
 * MainActivity.handleDeviceCall. Any other id answers only `pending`, replying with the activity's
 * queued call events and then emptying the queue; every other method gets notImplemented.
 */
package unnamed;

import java.util.ArrayList;

import app.relate.demo.relate_app.MainActivity;

/** Serves id 0 `app.relate/call_intents`, id 1 `app.relate/device`. */
public final class ActivityChannelHandler implements PlatformChannel.Handler {

    final MainActivity activity;
    final int id;

    public ActivityChannelHandler(MainActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onMethodCall(ChannelCall call, ChannelResult result) {
        if (id == 1) {
            MainActivity.handleDeviceCall(activity, call, result);
        } else if (call.method.equals("pending")) {
            // The reply is a copy of the queue, so clearing the queue next leaves the sent list
            // intact.
            result.success(new ArrayList<>(activity.pendingCallEvents));
            activity.pendingCallEvents.clear();
        } else {
            result.notImplemented();
        }
    }
}
