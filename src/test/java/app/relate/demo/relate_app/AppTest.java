/*
 * Robolectric tests that launch MainActivity and call its channel handlers straight from the
 * engine's handler map, as Dart would. call wraps each reply in a ChannelResult that records the
 * success value, the error code or notImplemented. It then idles the main looper until a reply
 * arrives, so handlers that work on another thread and post back are awaited. intent and push
 * build the call-screen intents and the push starts that the app receives.
 */
package app.relate.demo.relate_app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.*;
import android.view.WindowManager;
import java.security.*;
import java.security.spec.X509EncodedKeySpec;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import unnamed.*;

/** Drives the app as Android and Dart do. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    static final String CALLS = "app.relate/call_intents", DEVICE = "app.relate/device";
    /**
     * Common prefix of the call plugin's actions; tests append ACCEPT, CALLBACK or INCOMING.
     */
    static final String ACTION = "com.hiennv.flutter_callkit_incoming.ACTION_CALL_";

    /** Calls a channel as Dart does; returns the reply. */
    static Object call(MainActivity activity, String channel, String method, Object arguments) {
        // CALLS doubles as the "no reply yet" marker, compared by reference, since a real reply is
        // a different object.
        Object[] reply = {CALLS};
        activity.engine.dartExecutor.messenger.platform.get(channel).onMethodCall(new ChannelCall(method, arguments),
                new ChannelResult(activity, null) {
                    public void success(Object value) { reply[0] = value; }
                    public void error(String code, String message, Object details) { reply[0] = "error:" + code; }
                    public void notImplemented() { reply[0] = "notImplemented"; }
                });
        // Gives up after 500 rounds of 5 ms each, about 2.5 s plus idle time, and then returns
        // CALLS itself.
        for (int i = 0; reply[0] == CALLS && i < 500; i++) {
            LockSupport.parkNanos(5_000_000);
            // Idling runs posted runOnUiThread work, which is where replies from background tasks
            // are delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply[0];
    }

    static Intent intent(String action, String id) {
        Bundle call = new Bundle();
        call.putString("EXTRA_CALLKIT_ID", id);
        call.putSerializable("EXTRA_CALLKIT_EXTRA", new HashMap<>());
        return new Intent(ACTION + action).putExtra("EXTRA_CALLKIT_CALL_DATA", call);
    }

    static MainActivity launch(Intent intent) {
        // setup drives create, start, resume and visible, so the launched activity is in the
        // foreground.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void callActionsReachDartQueuedOrLive() {
        var controller = Robolectric.buildActivity(MainActivity.class, intent("ACCEPT", "c1")).setup();
        MainActivity activity = controller.get();
        // The activity must be allowed to show over the lock screen.
        assertTrue(shadowOf(activity).getShowWhenLocked());
        // The launch ACCEPT became an answer event, which was queued because no Dart handler was
        // listening; `pending` hands it over.
        assertEquals("[{kind=answer, id=c1, circleId=null, video=false}]", call(activity, CALLS, "pending", null).toString());
        // A second read is empty, because `pending` cleared the queue.
        assertEquals(List.of(), call(activity, CALLS, "pending", null));
        List<Object> heard = new ArrayList<>();
        // Registering a Dart-side handler makes later events arrive live instead of being queued.
        activity.engine.dartExecutor.messenger.dart.put(CALLS, (call, result) -> heard.add(call.method + call.arguments));
        // CALLBACK with id c2 arrives as a live callBack action, while ACCEPT with a null id
        // produces no event at all.
        controller.newIntent(intent("CALLBACK", "c2")).newIntent(intent("ACCEPT", null));
        assertEquals(List.of("action{kind=callBack, id=c2, circleId=null, video=false}"), heard);
    }

    @Test
    public void deviceFacts() {
        MainActivity activity = launch(null);
        // Locking the keyguard makes `locked` report true.
        shadowOf(activity.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        assertEquals(true, call(activity, DEVICE, "locked", null));
        // With ms 5000 the recommended timeout comes back as 5000.
        assertEquals(5000, call(activity, DEVICE, "recommendedTimeoutMs", Map.of("ms", 5000)));
        // Robolectric reports robolectric for the device fields and 35 as the SDK.
        assertEquals("{manufacturer=robolectric, brand=robolectric, model=robolectric, sdk=35, batteryUnrestricted=false,"
                + " fullScreenAllowed=false}", call(activity, DEVICE, "info", null).toString());
        // Unknown device methods answer notImplemented.
        assertEquals("notImplemented", call(activity, DEVICE, "nothing", null));
    }

    @Test
    public void openStartsFirstCandidateElseSettings() {
        MainActivity activity = launch(null);
        // With no candidates the app starts a fallback activity whose data is its own package:
        // URI.
        assertEquals("fallback", call(activity, DEVICE, "open", null));
        assertEquals("package:app.relate.demo.relate_app", shadowOf(activity).getNextStartedActivity().getDataString());
        // From here startActivity throws for intents that no activity resolves, so unresolvable
        // candidates fail.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Map<String, Object> missing = Map.of("action", "nope");
        // A list holding only an unresolvable candidate gives none.
        assertEquals("none", call(activity, DEVICE, "open", List.of(missing)));
        // The string and the map that resolve nothing are passed over. The explicit component
        // resolves and gives exact, with {package} and {label} filled in from the app.
        assertEquals("exact", call(activity, DEVICE, "open", List.of("x", Map.of("data", "d"), missing, Map.of("package",
                activity.getPackageName(), "class", MainActivity.class.getName(), "data", "x:{package}", "extras", Map.of("n", "{label}")))));
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The label extra resolves to the app's own name.
        assertEquals("x:app.relate.demo.relate_app Relate", started.getDataString() + " " + started.getStringExtra("n"));
    }

    @Test
    public void noticeNamesAreKeptPerUid() {
        var controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Storing names replies true.
        assertEquals(true, call(activity, DEVICE, "noticeNames", Map.of("uid", "u1", "names", Map.of("a", "Ann"))));
        call(activity, DEVICE, "noticeNames", Map.of("uid", "u2", "names", Map.of("b", "Bo")));
        assertEquals(Map.of("a", "Ann"), call(activity, DEVICE, "noticeNamesFor", Map.of("uid", "u1")));
        assertEquals(true, call(activity, DEVICE, "forgetNoticeNames", null));
        // forget cleared u2 as well, so its read is an empty map.
        assertEquals(Map.of(), call(activity, DEVICE, "noticeNamesFor", Map.of("uid", "u2")));
        controller.pause().stop().destroy();
        // After destroy, noticeNamesFor answers false rather than a map.
        assertEquals(false, call(activity, DEVICE, "noticeNamesFor", Map.of("uid", "u1")));
    }

    @Test
    public void stepUpKeySigns() throws Exception {
        // Registers the test keystore provider so that lookups of AndroidKeyStore resolve inside
        // the JVM.
        Security.addProvider(new AndroidKeyStoreProvider());
        MainActivity activity = launch(null);
        String channel = "app.relate/step_up_key";
        Map<String, Object> data = Map.of("data", new byte[] {1, 2});
        // Signing before any key exists fails with no_key.
        assertEquals("error:no_key", call(activity, channel, "sign", data));
        byte[] key = (byte[]) call(activity, channel, "publicKey", null);
        // A second publicKey returns the same key rather than making a new pair.
        assertArrayEquals(key, (byte[]) call(activity, channel, "publicKey", null));
        Signature verify = Signature.getInstance("SHA256withECDSA");
        verify.initVerify(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(key)));
        // Feeding different bytes must fail verification; verify resets the Signature, so the next
        // update starts fresh.
        verify.update(key);
        assertFalse(verify.verify((byte[]) call(activity, channel, "sign", data)));
        verify.update(new byte[] {1, 2});
        // Over the bytes {1, 2} that sign used, the signature must verify.
        assertTrue(verify.verify((byte[]) call(activity, channel, "sign", data)));
    }

    @Test
    public void secureWindowFollowsSetting() {
        MainActivity activity = launch(null);
        call(activity, "app.relate/secure_window", "set", Map.of("secure", true));
        // ANDing with a freshly launched activity's flags checks that new activities start secure
        // too.
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, flags(activity) & flags(launch(null)));
        call(activity, "app.relate/secure_window", "set", Map.of("secure", false));
        // Turning the setting off clears the flag on the existing window.
        assertEquals(0, flags(activity));
    }

    private static int flags(MainActivity activity) {
        return activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE;
    }

    @Test
    public void callPushShowsIncomingCallThatAnswers() {
        var controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Stores a name for caller p1 under uid u1, so the later push can name the caller.
        call(controller.get(), DEVICE, "noticeNames", Map.of("uid", "u1", "names", Map.of("p1", "Pat")));
        // The list is read again after later pushes and must reflect broadcasts sent after this
        // point.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // While the activity is resumed, the push sends nothing.
        push("c3");
        controller.pause().stop();
        // In the background, a push without a call_id still sends nothing.
        push(null);
        assertEquals(List.of(), sent);
        // Backgrounded and with a call_id, the push sends the incoming broadcast, naming the
        // stored caller with video type 1.
        push("c3");
        Bundle data = sent.get(0).getBundleExtra("EXTRA_CALLKIT_INCOMING_DATA");
        assertEquals(ACTION + "INCOMING app.relate.demo.relate_app Pat1", sent.get(0).getAction() + " "
                + sent.get(0).getPackage() + " " + data.getString("EXTRA_CALLKIT_NAME_CALLER") + data.getInt("EXTRA_CALLKIT_TYPE"));
        // Launching with the broadcast's data as an ACCEPT yields an answer carrying circle_id 4
        // and video true from the push.
        MainActivity answered = launch(new Intent(ACTION + "ACCEPT").putExtra("EXTRA_CALLKIT_CALL_DATA", data));
        assertEquals("[{kind=answer, id=c3, circleId=4, video=true}]", call(answered, CALLS, "pending", null).toString());
    }

    private static void push(String callId) {
        // A null String extra is not an instance of String, so push(null) leaves call_id out of
        // the data map.
        Intent intent = new Intent().putExtra("call_id", callId).putExtra("uid", "u1").putExtra("caller_id", "p1");
        intent.putExtra("circle_id", "4").putExtra("video", "true");
        Robolectric.buildService(RelateMessagingService.class, intent).create().startCommand(0, 1);
    }
}
