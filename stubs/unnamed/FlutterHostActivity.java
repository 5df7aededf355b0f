package unnamed;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.a;

/** Stand-in for FlutterActivity: makes the engine on create and configures it. */
public class FlutterHostActivity extends Activity {

    public a engine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new a();
        configureFlutterEngine(engine);
    }

    public void configureFlutterEngine(a engine) {
    }
}
