// Stand-in for Flutter's method channel (io.flutter.plugin.common.MethodChannel), under the short names the app calls.
package channel;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Registers the handler of this channel's calls; a later one replaces an earlier one of the same name. */
    public void e(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The answer to one call. */
    public interface Result {
        /** Success, with its value. */
        void b(Object result);

        /** An error. */
        void a(String errorCode, String errorMessage, Object errorDetails);

        /** The method is not implemented. */
        void c();
    }
}
