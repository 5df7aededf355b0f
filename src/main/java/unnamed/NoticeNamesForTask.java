/*
 * Reads the JSON text stored under the uid in notice_names and copies its top-level keys into a
 * fresh HashMap. A uid with nothing stored parses the default {} and gives an empty map.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Reads the notice names kept for a uid; an empty map when none. */
public final class NoticeNamesForTask implements BackgroundTask {

    final Context context;
    final String uid;

    public NoticeNamesForTask(int id, Context context, String uid) {
        this.context = context;
        this.uid = uid;
    }

    @Override
    public Map<String, Object> run() throws Exception {
        // Stored text that is not a JSON object throws JSONException out of run.
        JSONObject json = new JSONObject(NoticeNamesTask.prefs(context).getString(uid, "{}"));
        Map<String, Object> names = new HashMap<>();
        json.keys().forEachRemaining(key -> names.put(key, json.opt(key)));
        return names;
    }
}
