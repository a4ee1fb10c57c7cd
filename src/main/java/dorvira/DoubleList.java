/*
 * Growable list of primitive doubles kept in an array that may be longer than size, with only the
 * first size slots live. Every growing call goes through ensureCapacity, which copies the live
 * prefix into a larger array. get and set index the array directly without checking size, and
 * toArray hands out the backing array itself, so callers must read it only up to size().
 */
package dorvira;

import java.util.Arrays;

/**
 * Liste primitiver double-Werte mit wachsender Kapazität.
 */
public final class DoubleList {

    private double[] data;
    private int size;
    
    //- Constructors ----------------------------------------------------------
    
    public DoubleList(int initialCapacity) {
        // A non-positive request falls back to 32, so a freshly built list has a non-empty array.
        if (initialCapacity <= 0) {
            initialCapacity = 32;
        }
        this.data = new double[initialCapacity];
        this.size = 0;
    }

    public DoubleList() {
        this(32);
    }
    
    //- Setters ---------------------------------------------------------------
    
    public void ensureCapacity(int minCapacity) {
        if (data.length < minCapacity) {
            int newCapacity;
            // Below 262144 slots the array grows by half plus one, above it by a fifth plus one
            // (length 32 becomes 49), and a larger minCapacity overrides either.
            if (data.length < 262144) {
                newCapacity = ((data.length * 3) / 2) + 1;
            } else {
                newCapacity = ((data.length * 6) / 5) + 1;
            }
            if (minCapacity > newCapacity) {
                newCapacity = minCapacity;
            }
            double oldData[] = data;
            data = new double[newCapacity];
            System.arraycopy(oldData, 0, data, 0, size);
        }
    }

    public final int size() {
        return size;
    }

    public final double get(int index) {
        return data[index];
    }

    public final void set(int index, double element) {
        data[index] = element;
    }

    public final void add(double element) {
        ensureCapacity(size + 1);
        data[size++] = element;
    }

    public void insertGap(int start, int length) {
        ensureCapacity(size + length);
        if (start < size) {
            // Shifts the tail right by length; the gap slots keep their previous contents rather
            // than being cleared.
            System.arraycopy(data, start, data, start + length, size - start);
        }
        size += length;
    }
    
    public void removeRange(int start, int length) {
        // Moves the tail left over the removed range; slots past the new size are left as they
        // were.
        System.arraycopy(data, start + length, data, start, size - start - length);
        size -= length;
    }
    
    public void clear() {
        size = 0;
        // The zero-length array makes the next add grow it to length 1 (0 * 3 / 2 + 1).
        data = new double[0];
    }
    
    public DoubleList copy() {
        // A list of size 0 gives a copy with capacity 32 through the constructor's fallback.
        DoubleList clone = new DoubleList(size);
        System.arraycopy(data, 0, clone.data, 0, size);
        clone.size = size;
        return clone;
    }
    
    //-------------------------------------------------------------------------

    public final double[] toArray() {
        return data;
    }

    //-------------------------------------------------------------------------
    
    public void fill(double value) {
        Arrays.fill(data, 0, size, value);
    }
    
    /**
     * Füllt den Bereich [from, to[
     */
    public void fillRange(int from, int to, double value) {
        Arrays.fill(data, from, to, value);
    }

    /**
     * Setzt die neue Größe und initialisiert alles mit value.
     */
    public void resize(int size, double value) {
        ensureCapacity(size);
        this.size = size;
        // Every live element is overwritten, not just the newly added ones.
        fill(value);
    }

    /**
     * Vergrößert auf neue Größe und füllt den neuen Bereich mit value.
     */
    public void padTo(int size, double value) {
        // size must not be below the current size, or Arrays.fill rejects the reversed range with
        // IllegalArgumentException; an equal size fills nothing.
        if (size > this.size) {
            ensureCapacity(size);
        }
        Arrays.fill(data, this.size, size, value); // padded part
        this.size = size; // new size
    }
    
    @Override
    public Object clone() {
        return copy();
    }
    
}
