/*
 * A manual entry test that launches MainActivity from the launcher intent or, when the call system
 * property is set, from an ACCEPT intent with that id. It then prints the pending call events and
 * the device info, the two things Dart fetches first.
 */
package app.relate.demo.relate_app;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app (-Dcall=ID: from the call screen) and plays Dart's first calls. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        String call = System.getProperty("call");
        MainActivity activity = AppTest.launch(call != null ? AppTest.intent("ACCEPT", call)
                : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        System.out.println(AppTest.call(activity, AppTest.CALLS, "pending", null));
        System.out.println(AppTest.call(activity, AppTest.DEVICE, "info", null));
    }
}
