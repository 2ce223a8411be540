/*
 * Describes int arrays to an array pool. Each element counts as four bytes, length is read from
 * the array itself, and new arrays are made at the requested size.
 */
package app.pool;

public final class IntegerArrayPool implements ArrayPoolAdapter {
    @Override
    public int getElementSize() {
        return 4;
    }

    @Override
    public int getArrayLength(Object array) {
        // array must be an int[].
        return sizeOfArray((int[]) array);
    }

    public int sizeOfArray(int[] arr) {
        return arr.length;
    }

    @Override
    public int[] newArray(int size) {
        // A negative size throws NegativeArraySizeException.
        return new int[size];
    }

    @Override
    public String getTag() {
        return "IntegerArrayPool";
    }
}
