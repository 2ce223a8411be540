/*
 * Describes byte arrays to an array pool. Each element counts as one byte, length is read from the
 * array itself, and new arrays are made at the requested size.
 */
package app.pool;

public final class ByteArrayPool implements ArrayPoolAdapter {
    @Override
    public int getElementSize() {
        return 1;
    }

    @Override
    public int getArrayLength(Object array) {
        // array must be a byte[].
        return sizeOfArray((byte[]) array);
    }

    public int sizeOfArray(byte[] arr) {
        return arr.length;
    }

    @Override
    public byte[] newArray(int size) {
        // A negative size throws NegativeArraySizeException.
        return new byte[size];
    }

    @Override
    public String getTag() {
        return "ByteArrayPool";
    }
}
