// Stand-in for Play's task (com.google.android.gms.tasks.Task), under the short names the app calls.
// A task here is complete when it is made: it holds a result, or the exception that it failed with.
package tasks;

public class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> succeeded(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> failed(Exception exception) {
        return new Task<>(null, exception);
    }

    /** Whether the task succeeded. */
    public boolean o() {
        return exception == null;
    }

    /** The task's result. */
    public T k() {
        return result;
    }

    /** Calls the listener with this task once it is complete. */
    public Task<T> b(OnCompleteListener<T> listener) {
        // Runs here at once, not posted to the main thread.
        listener.onComplete(this);
        return this;
    }

    public interface OnCompleteListener<T> {
        void onComplete(Task<T> task);
    }
}
