// Stand-in for Flutter's method call (io.flutter.plugin.common.MethodCall), under the short names the app calls.
package channel;

import java.util.Map;

public class MethodCall {
    /** The method's name. */
    public final String a;
    private final Map<String, ?> arguments;

    public MethodCall(String method, Map<String, ?> arguments) {
        this.a = method;
        this.arguments = arguments;
    }

    /** The argument of that name, or null. */
    @SuppressWarnings("unchecked")
    public <T> T a(String key) {
        return arguments == null ? null : (T) arguments.get(key);
    }
}
