// Stand-in for Flutter's engine: it only hands on the Dart executor.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    /** The executor of the app's Dart code. */
    public DartExecutor h() {
        return dartExecutor;
    }
}
