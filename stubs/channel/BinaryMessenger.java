// Stand-in for Flutter's binary messenger: it hands each call that the Dart side sends on a named channel
// to the handler registered under that name, in the same thread, and carries the answer back.
package channel;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** Sends a call from the Dart side; a channel with no handler answers not implemented. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.c();
            return;
        }
        try {
            handler.onMethodCall(call, new DartReply(result));
        } catch (RuntimeException e) {
            result.a("error", e.getMessage(), Log.getStackTraceString(e));
        }
    }

    /** Hands the Dart side a copy of a map, as Flutter's codec encodes a reply when it is given. */
    private record DartReply(MethodChannel.Result dart) implements MethodChannel.Result {
        @Override
        public void b(Object value) {
            dart.b(value instanceof Map ? new HashMap<>((Map<?, ?>) value) : value);
        }

        @Override
        public void a(String code, String message, Object details) {
            dart.a(code, message, details);
        }

        @Override
        public void c() {
            dart.c();
        }
    }
}
