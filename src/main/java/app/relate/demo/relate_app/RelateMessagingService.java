/*
 * Passes each push message's data to CallHeadStart with the application context, so call handling
 * starts on arrival.
 */
package app.relate.demo.relate_app;

import android.content.Context;
import android.util.Log;

import unnamed.CallHeadStart;
import unnamed.MessagingServiceBase;
import unnamed.PushMessage;

/**
 * Starts native call handling as soon as a push message arrives.
 */
public final class RelateMessagingService extends MessagingServiceBase {
    private static final String RELATE_TAG = "RelateMessaging";

    @Override
    public final void onMessageReceived(PushMessage message) {
        try {
            Context appContext = getApplicationContext();
            // Any exception is caught and logged as a warning with its message, so a failure never
            // escapes onMessageReceived.
            CallHeadStart.start(appContext, message.getData());
        } catch (Exception e) {
            Log.w(RELATE_TAG, "call head start: " + e.getMessage());
        }
    }
}
