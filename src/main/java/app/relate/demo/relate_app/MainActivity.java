/*
 * Bridges the Flutter UI to Android. configureFlutterEngine opens four method channels, and
 * handleDeviceCall answers the device channel either inline or by passing work through runAsync to
 * a single background thread. Call-action intents reach handleCallIntent from both onCreate and
 * onNewIntent. They are turned into event maps and sent over the call-intents channel, or queued
 * in pendingCallEvents while that channel is null. The channel field lives from engine
 * configuration until onDestroy, which also shuts down the executor, after which runAsync replies
 * false.
 */
package app.relate.demo.relate_app;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import unnamed.ActivityChannelHandler;
import unnamed.BackgroundTask;
import unnamed.BackgroundTaskRunner;
import unnamed.ChannelCall;
import unnamed.ChannelHandlerAdapter;
import unnamed.ChannelResult;
import unnamed.FlutterHostActivity;
import unnamed.ForgetNoticeNamesTask;
import unnamed.KeyValue;
import unnamed.MapFactory;
import unnamed.NoEntries;
import unnamed.NoItems;
import unnamed.NoticeNamesForTask;
import unnamed.NoticeNamesTask;
import unnamed.PlatformChannel;
import unnamed.SecureWindowHandler;
import unnamed.StepUpKeyHandler;
import unnamed.TextUtil;

/**
 * Hosts the Flutter UI and registers the app's platform channels:
 * `app.relate/call_intents`, `app.relate/device`, `app.relate/step_up_key`
 * and `app.relate/secure_window`.
 */
public final class MainActivity extends FlutterHostActivity {

    /** Background worker for the device channel's notice-name tasks. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Set once the engine is configured; cleared on destroy. */
    public PlatformChannel callIntentsChannel;

    /** Call events that arrived before the call-intents channel was set up. */
    public final ArrayList<Map<String, Object>> pendingCallEvents = new ArrayList<>();

    /** True only while the activity is started. */
    public static volatile boolean isInForeground = false;

    @Override
    public final void onStart() {
        super.onStart();
        // Static, so the value is shared by every instance; volatile makes the write visible to
        // readers on other threads.
        isInForeground = true;
    }

    @Override
    public final void onStop() {
        // Cleared before the superclass runs its stop handling, mirroring onStart, which sets it
        // only after super.onStart() returns.
        isInForeground = false;
        super.onStop();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handles the launching intent; if the engine has not been configured by this point,
        // callIntentsChannel is still null and the event is queued.
        handleCallIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so later getIntent() calls return this intent, which
        // handleCallIntent then strips of its action.
        setIntent(intent);
        handleCallIntent(intent);
    }

    @Override
    public final void configureFlutterEngine(FlutterEngine engine) {
        super.configureFlutterEngine(engine);

        // Kept in a field because handleCallIntent sends events on it and onDestroy detaches its
        // handler; the other channels are not stored.
        callIntentsChannel = new PlatformChannel(engine.dartExecutor.messenger, "app.relate/call_intents");
        callIntentsChannel.setHandler(new ActivityChannelHandler(this, 0));

        new PlatformChannel(engine.dartExecutor.messenger, "app.relate/device").setHandler(
            new ActivityChannelHandler(this, 1));

        new PlatformChannel(engine.dartExecutor.messenger, "app.relate/step_up_key").setHandler(
            new ChannelHandlerAdapter(new StepUpKeyHandler(this), 10));

        // The secure-window flag follows the handler's static setting.
        SecureWindowHandler windowPlugin = new SecureWindowHandler(this, 29);
        // Applied once during configuration from the static flag, so the window already matches
        // that setting before Dart can send anything on the secure-window channel.
        if (SecureWindowHandler.secure)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

        new PlatformChannel(engine.dartExecutor.messenger, "app.relate/secure_window").setHandler(
            new ChannelHandlerAdapter(windowPlugin, 8));
    }

    @Override
    public final void onDestroy() {
        PlatformChannel channel = this.callIntentsChannel;
        if (channel != null) {
            // Detaching the handler stops incoming Dart calls from reaching this destroyed
            // activity; nulling the field sends any later call intent to pendingCallEvents
            // instead.
            channel.setHandler(null);
        }
        this.callIntentsChannel = null;
        // After shutdown the executor rejects new tasks, so runAsync replies false instead of
        // running them.
        executor.shutdown();
        super.onDestroy();
    }

    /** Handles calls on the `app.relate/device` channel. */
    public static void handleDeviceCall(MainActivity activity, ChannelCall call, ChannelResult result) {
        // Every matching case replies and returns; only unknown method names fall out of the
        // switch to notImplemented.
        switch (call.method) {
            case "forgetNoticeNames": {
                activity.runAsync(result, new ForgetNoticeNamesTask(activity.getApplicationContext(), 1));
                return;
            }
            case "locked": {
                Object service = activity.getSystemService(Context.KEYGUARD_SERVICE);
                KeyguardManager keyguard = service instanceof KeyguardManager ? (KeyguardManager) service : null;
                result.success(keyguard != null ? keyguard.isKeyguardLocked() : false);
                return;
            }
            case "recommendedTimeoutMs": {
                Number ms = (Number) call.argument("ms");
                // A missing ms argument becomes 0; below Android 10 the value is returned
                // unchanged, e.g. ms 5000 replies 5000.
                int timeout = ms == null ? 0 : ms.intValue();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Object service = activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
                    AccessibilityManager accessibility =
                            service instanceof AccessibilityManager ? (AccessibilityManager) service : null;
                    if (accessibility != null) {
                        // The system may lengthen the timeout for users who asked for more time to
                        // read text and use controls.
                        timeout = accessibility.getRecommendedTimeoutMillis(timeout,
                                AccessibilityManager.FLAG_CONTENT_TEXT | AccessibilityManager.FLAG_CONTENT_CONTROLS);
                    }
                }
                result.success(timeout);
                return;
            }
            case "noticeNames": {
                String uid = (String) call.argument("uid");
                Map names = (Map) call.argument("names");
                // Null arguments become an empty uid and an empty map, so the task always gets
                // non-null inputs; a uid that is not a String throws ClassCastException at the
                // cast.
                Map namesOrEmpty = names == null ? NoEntries.INSTANCE : names;
                activity.runAsync(result, new NoticeNamesTask(uid != null ? uid : "", activity.getApplicationContext(),
                        namesOrEmpty, 0));
                return;
            }
            case "info": {
                Object powerService = activity.getSystemService(Context.POWER_SERVICE);
                PowerManager power = powerService instanceof PowerManager ? (PowerManager) powerService : null;
                Object notificationService = activity.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationManager notifications =
                        notificationService instanceof NotificationManager ? (NotificationManager) notificationService : null;
                int sdk = Build.VERSION.SDK_INT;
                // Before Android 14, or without a NotificationManager, full-screen intents count
                // as allowed; a missing PowerManager reports batteryUnrestricted as false.
                boolean fullScreenAllowed = sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && notifications != null
                        ? notifications.canUseFullScreenIntent() : true;
                boolean batteryUnrestricted = power != null
                        ? power.isIgnoringBatteryOptimizations(activity.getPackageName()) : false;
                result.success(MapFactory.of(
                        new KeyValue("manufacturer", Build.MANUFACTURER),
                        new KeyValue("brand", Build.BRAND),
                        new KeyValue("model", Build.MODEL),
                        new KeyValue("sdk", sdk),
                        new KeyValue("batteryUnrestricted", batteryUnrestricted),
                        new KeyValue("fullScreenAllowed", fullScreenAllowed)));
                return;
            }
            case "open": {
                // Try each candidate intent in order; fall back to the app's settings page.
                Object arguments = call.arguments;
                List candidates = arguments instanceof List ? (List) arguments : null;
                // Arguments that are not a list count as no candidates, so the call goes straight
                // to the settings fallback.
                List list = candidates == null ? NoItems.INSTANCE : candidates;
                String outcome = null;
                for (Object candidate : list) {
                    Map spec = candidate instanceof Map ? (Map) candidate : null;
                    if (spec == null) {
                        continue;
                    }
                    // The app label is read for each candidate and substituted, together with the
                    // package name, into data and extras; e.g. data "package:{package}" becomes
                    // "package:" followed by this app's package name.
                    String label = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
                    Intent intent = new Intent();
                    Object action = spec.get("action");
                    if (action instanceof String) {
                        intent.setAction((String) action);
                    }
                    Object pkg = spec.get("package");
                    Object cls = spec.get("class");
                    if (pkg instanceof String && cls instanceof String) {
                        intent.setComponent(new ComponentName((String) pkg, (String) cls));
                    }
                    // A candidate needs an action or both package and class; a map with neither is
                    // skipped without an attempt to start it.
                    if (intent.getAction() == null && intent.getComponent() == null) {
                        continue;
                    }
                    Object data = spec.get("data");
                    if (data instanceof String) {
                        String packageName = activity.getPackageName();
                        intent.setData(Uri.parse(TextUtil.replace(
                                TextUtil.replace((String) data, "{package}", packageName), "{label}", label)));
                    }
                    Object extras = spec.get("extras");
                    if (extras instanceof Map) {
                        for (Object item : ((Map) extras).entrySet()) {
                            Map.Entry entry = (Map.Entry) item;
                            Object key = entry.getKey();
                            Object value = entry.getValue();
                            // Only String keys with String values become extras; other entries are
                            // dropped.
                            if (key instanceof String && value instanceof String) {
                                String packageName = activity.getPackageName();
                                intent.putExtra((String) key, TextUtil.replace(
                                        TextUtil.replace((String) value, "{package}", packageName), "{label}", label));
                            }
                        }
                    }
                    try {
                        // The first candidate that starts without throwing wins and reports
                        // "exact"; a thrown exception, such as no matching activity, moves on to
                        // the next candidate.
                        activity.startActivity(intent);
                        outcome = "exact";
                        break;
                    } catch (Exception e) {
                        // Try the next candidate.
                    }
                }
                // Reached when no candidate started: the app's details settings page gives
                // "fallback", and if even that throws the reply stays "none".
                if (outcome == null) {
                    outcome = "none";
                    try {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName())));
                        outcome = "fallback";
                    } catch (Exception e) {
                        // Nothing could be opened.
                    }
                }
                result.success(outcome);
                return;
            }
            case "noticeNamesFor": {
                String uid = (String) call.argument("uid");
                // A missing uid is sent as an empty string.
                activity.runAsync(result, new NoticeNamesForTask(1, activity.getApplicationContext(),
                        uid != null ? uid : ""));
                return;
            }
            default:
                break;
        }
        result.notImplemented();
    }

    /**
     * CallKit actions: the incoming intent carries ACTION_CALL_ACCEPT /
     * ACTION_CALL_CALLBACK plus the call's identifiers in
     * EXTRA_CALLKIT_CALL_DATA. Convert and emit to Dart.
     */
    public final void handleCallIntent(Intent intent) {
        // Intents with no action or an unrelated action are ignored and left unchanged.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        String kind = null;
        switch (action) {
            case "com.hiennv.flutter_callkit_incoming.ACTION_CALL_CALLBACK":
                kind = "callBack";
                break;
            case "com.hiennv.flutter_callkit_incoming.ACTION_CALL_ACCEPT":
                kind = "answer";
                break;
            default:
                return;
        }
        // Clear the action once it has been read.
        intent.setAction(null);

        // The action has already been cleared at this point, so even if the bundle or id below is
        // missing, handing this same Intent object in again stops at the action check.
        Bundle data = intent.getBundleExtra("EXTRA_CALLKIT_CALL_DATA");
        if (data == null) {
            return;
        }
        String callId = data.getString("EXTRA_CALLKIT_ID");
        if (callId == null) {
            return;
        }
        // The extra is used only when it deserializes to a Map; anything else leaves circleId null
        // and video false.
        Object rawExtra = data.getSerializable("EXTRA_CALLKIT_EXTRA");
        Map<?, ?> extra = (rawExtra instanceof Map) ? (Map<?, ?>) rawExtra : null;

        // video is true only when the value's string form is exactly "true", so Boolean true or
        // "true" qualify but "TRUE" or 1 do not; circle_id is passed as its string form.
        Map<String, Object> event = MapFactory.of(
                new KeyValue("kind", kind),
                new KeyValue("id", callId),
                new KeyValue("circleId", extra != null && extra.get("circle_id") != null
                        ? extra.get("circle_id").toString() : null),
                new KeyValue("video", extra != null && extra.get("video") != null && extra.get("video").toString().equals("true")));

        // An answered call is shown above the keyguard.
        if (kind.equals("answer")) {
            // Only answered calls enable showing over the lock screen and turning the screen on;
            // call-back actions leave the window as it is.
            setShowOnLockScreen(true);
        }

        if (callIntentsChannel != null) {
            // With a live channel the event goes straight to Dart and is not queued; otherwise
            // events are kept in arrival order.
            callIntentsChannel.invoke("action", event, new ChannelResult(this, event));
        } else {
            // Channel not set up yet; keep the event.
            pendingCallEvents.add(event);
        }
    }

    // --- helpers -------------------------------------------------------------

    /** Post [task] to the background executor; reply false if it's shut down. */
    public final void runAsync(ChannelResult result, BackgroundTask task) {
        try {
            // The executor has a single thread, so tasks run one at a time in submission order.
            executor.execute(new BackgroundTaskRunner(task, this, result, 12));
        } catch (RejectedExecutionException e) {
            result.success(Boolean.FALSE);
        }
    }

    // --- call-screen-over-lockscreen -------------------------------------

    public final void setShowOnLockScreen(boolean enabled) {
        // Android 8.1 and later use activity methods for this; older versions use the equivalent
        // window flags, which are added or cleared together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(enabled);
            setTurnScreenOn(enabled);
        } else {
            Window window = getWindow();
            if (enabled) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
        }
    }
}
