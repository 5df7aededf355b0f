/*
 * Turns a call push's data into the broadcast that shows the incoming-call screen, but only when
 * the push has a call_id and MainActivity is not in the foreground. The caller's name is looked up
 * synchronously, by running NoticeNamesForTask directly on this thread, in the names stored for
 * the push's uid.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import app.relate.demo.relate_app.MainActivity;

/** Hands a call push to the incoming-call screen while the app is in the background. */
public final class CallHeadStart {

    public static void start(Context context, Map<String, String> data) throws Exception {
        String callId = data.get("call_id");
        if (callId == null || MainActivity.isInForeground) {
            return;
        }
        // An absent uid reads the names stored under the empty key, and an unknown caller_id
        // leaves the name extra out.
        Object name = new NoticeNamesForTask(1, context, data.getOrDefault("uid", "")).run().get(data.get("caller_id"));
        Bundle call = new Bundle();
        call.putString("EXTRA_CALLKIT_ID", callId);
        if (name != null) call.putString("EXTRA_CALLKIT_NAME_CALLER", name.toString());
        // Only the exact string "true" gives type 1; "TRUE" or a missing value gives 0.
        call.putInt("EXTRA_CALLKIT_TYPE", "true".equals(data.get("video")) ? 1 : 0);
        call.putSerializable("EXTRA_CALLKIT_EXTRA", new HashMap<>(data));
        // setPackage limits delivery to receivers in this app's own package.
        context.sendBroadcast(new Intent("com.hiennv.flutter_callkit_incoming.ACTION_CALL_INCOMING")
                .setPackage(context.getPackageName()).putExtra("EXTRA_CALLKIT_INCOMING_DATA", call));
    }
}
