/*
 * Pushes arrive as start intents, not from Firebase; non-string extras are dropped.
 */
package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for FirebaseMessagingService: a push is a start intent, its string extras the data. */
public abstract class MessagingServiceBase extends Service {

    public abstract void onMessageReceived(PushMessage message);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent.getExtras();
        for (String key : extras.keySet()) {
            if (extras.get(key) instanceof String) data.put(key, extras.getString(key));
        }
        onMessageReceived(new PushMessage(data));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
