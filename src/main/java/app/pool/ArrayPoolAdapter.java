package app.pool;

/** The size rules of one kind of primitive array, for a pool that keeps arrays by byte size. */
public interface ArrayPoolAdapter {
    int getElementSize();

    int getArrayLength(Object array);

    Object newArray(int length);

    String getTag();
}
