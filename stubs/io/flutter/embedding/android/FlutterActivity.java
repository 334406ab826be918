// Stand-in for Flutter's host activity (io.flutter.embedding.android.FlutterActivity), which is not served here.
// It only holds the engine whose messenger carries the Dart side's method calls; it draws nothing.
package io.flutter.embedding.android;

import android.app.Activity;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    /**
     * Made with the activity, before onCreate.
     */
    private final FlutterEngine engine = new FlutterEngine();

    /** The engine that runs the app's Dart code. */
    public FlutterEngine E() {
        return engine;
    }
}
