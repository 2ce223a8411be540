package common;

import kotlin.jvm.functions.Function1;

/** Holds the one instance of T, built on the first getInstance from its argument. */
public class InstanceHolder<A, T> {
    private final Function1<? super A, ? extends T> creator;
    private volatile T instance;

    public InstanceHolder(Function1<? super A, ? extends T> creator) {
        this.creator = creator;
    }

    public T getInstance(A arg) {
        T result = instance;
        if (result == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = creator.invoke(arg);
                }
                result = instance;
            }
        }
        return result;
    }
}
