// Stand-in for Flutter's Dart executor: it only hands on the messenger between Dart and Java.
package io.flutter.embedding.engine.dart;

import channel.BinaryMessenger;

public class DartExecutor {
    private final BinaryMessenger binaryMessenger = new BinaryMessenger();

    /** The messenger that carries calls between the Dart side and the Java side. */
    public BinaryMessenger h() {
        return binaryMessenger;
    }
}
