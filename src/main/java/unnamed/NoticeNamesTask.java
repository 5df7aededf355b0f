/*
 * Stores a uid's names as one JSON string under that uid in notice_names, overwriting any earlier
 * map, and replies true. prefs names the file that the read and forget tasks share.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Map;

/** Keeps a uid's notice names (id to name), replacing the old; replies true. */
public final class NoticeNamesTask implements BackgroundTask {

    final String uid;
    final Context context;
    final Map<?, ?> names;

    public NoticeNamesTask(String uid, Context context, Map<?, ?> names, int id) {
        this.uid = uid;
        this.context = context;
        this.names = names;
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("notice_names", Context.MODE_PRIVATE);
    }

    @Override
    public Object run() {
        // apply updates the in-memory preferences at once and saves to disk later, so a read right
        // after sees the new names.
        prefs(context).edit().putString(uid, new JSONObject(names).toString()).apply();
        return true;
    }
}
