package common;

import kotlin.jvm.functions.Function1;

/**
 * One instance, made by the creator from the argument of the first getInstance call.
 */
public class SingletonHolder<T, A> {

    private Function1<A, T> creator;
    private volatile T instance;

    public SingletonHolder(Function1<A, T> creator) {
        this.creator = creator;
    }

    public T getInstance(A arg) {
        T result = instance;
        if (result == null) {
            synchronized (this) {
                result = instance;
                if (result == null) {
                    result = creator.invoke(arg);
                    instance = result;
                    creator = null;
                }
            }
        }
        return result;
    }
}
