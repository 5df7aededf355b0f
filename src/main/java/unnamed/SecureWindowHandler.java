/*
 * Answers only `set`: it records the `secure` argument in the static flag and toggles FLAG_SECURE
 * on the window from the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.view.WindowManager;

/** Serves `app.relate/secure_window`: keeps the screen out of screenshots. */
public final class SecureWindowHandler implements PlatformChannel.Handler {

    /**
     * Being static, the setting is still there for activities created later; it is volatile
     * because the writer and the readers may run on different threads.
     */
    public static volatile boolean secure;

    final Activity activity;

    public SecureWindowHandler(Activity activity, int id) {
        this.activity = activity;
    }

    @Override
    public void onMethodCall(ChannelCall call, ChannelResult result) {
        if (!call.method.equals("set")) {
            result.notImplemented();
            return;
        }
        // Anything but Boolean true, including a missing argument, turns the protection off.
        secure = Boolean.TRUE.equals(call.argument("secure"));
        int flags = secure ? WindowManager.LayoutParams.FLAG_SECURE : 0;
        // The mask restricts setFlags to FLAG_SECURE, so other window flags stay as they are.
        activity.runOnUiThread(() -> activity.getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_SECURE));
        result.success(null);
    }
}
