/*
 * Clears the whole notice_names preferences file, so every uid loses its names, and replies true;
 * apply saves to disk later.
 */
package unnamed;

import android.content.Context;

/** Forgets every uid's notice names; replies true. */
public final class ForgetNoticeNamesTask implements BackgroundTask {

    final Context context;

    public ForgetNoticeNamesTask(Context context, int id) {
        this.context = context;
    }

    @Override
    public Object run() {
        NoticeNamesTask.prefs(context).edit().clear().apply();
        return true;
    }
}
