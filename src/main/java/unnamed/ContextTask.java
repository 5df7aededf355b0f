package unnamed;

import android.content.Context;

/** Forgets every uid's notice names; replies true. */
public final class ContextTask implements BackgroundTask {

    final Context context;

    public ContextTask(Context context, int id) {
        this.context = context;
    }

    @Override
    public Object run() {
        NoticeNamesTask.prefs(context).edit().clear().apply();
        return true;
    }
}
