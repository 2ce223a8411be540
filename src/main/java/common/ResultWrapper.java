package common;

/** One result handed to an observer; getContentIfNotHandled gives it out only once. */
public class ResultWrapper<T> {
    private final T value;
    private boolean handled;

    public ResultWrapper(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public T getData() {
        return value;
    }

    public synchronized T getContentIfNotHandled() {
        if (handled) {
            return null;
        }
        handled = true;
        return value;
    }
}
