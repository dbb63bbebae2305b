/*
 * Maps int keys to objects through two parallel arrays sorted by key, with e counting the slots in
 * use. Lookups binary-search the keys, and delete only puts the shared DELETED marker in a value
 * slot. gc() later squeezes those slots out, so size, keyAt, valueAt and toString count live
 * entries only. put reuses a marked slot when the new key belongs there, and compacts before it
 * grows the arrays.
 */
package android.support.v4.util;

public class SparseArrayCompat<E> implements Cloneable {
    /**
     * Compared by identity, so no stored value can match it; its key stays in c but reads as
     * absent.
     */
    private static final Object DELETED = new Object();
    /**
     * True while deleted markers may sit among the first e slots. Index-based reads must run gc()
     * first so that positions count only live entries.
     */
    private boolean garbage = false;
    /**
     * Keys are ascending over the first e slots; deleted keys stay in place, so binary search
     * still works on them.
     */
    private int[] c;
    private Object[] d;
    /**
     * Number of used slots in c and d, with deleted markers counted until gc() runs.
     */
    private int e;

    public SparseArrayCompat() {
        this(10);
    }

    public SparseArrayCompat(int capacity) {
        // Zero capacity shares the empty arrays; the first put then grows them.
        if (capacity == 0) {
            this.c = ContainerHelpers.EMPTY_INTS;
            this.d = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            capacity = ContainerHelpers.idealIntArraySize(capacity);
            this.c = new int[capacity];
            this.d = new Object[capacity];
        }
        this.e = 0;
    }

    /**
     * Slides each live pair down over the marked slots, keeping key order, and nulls the slot it
     * left. For example, values [A, DELETED, B] with e 3 become [A, B, null] with e 2. Slots from
     * the new e onward are not read.
     */
    private void gc() {
        int size = this.e;
        int k = 0;
        int[] keys = this.c;
        Object[] values = this.d;
        for (int m = 0; m < size; m++) {
            Object value = values[m];
            if (value == DELETED) {
                continue;
            }
            if (m != k) {
                keys[k] = keys[m];
                values[k] = value;
                values[m] = null;
            }
            k++;
        }
        this.garbage = false;
        this.e = k;
    }

    public SparseArrayCompat<E> clone() {
        SparseArrayCompat<E> copy = null;
        try {
            // super.clone copies fields only, so both arrays are cloned to keep later puts and
            // deletes on the copy apart from this one; the values inside are shared.
            copy = (SparseArrayCompat<E>) super.clone();
            copy.c = this.c.clone();
            copy.d = this.d.clone();
        } catch (CloneNotSupportedException ignored) {
        }
        return copy;
    }

    public E get(int key) {
        return get(key, null);
    }

    public E get(int key, E valueIfKeyNotFound) {
        int i = ContainerHelpers.binarySearch(this.c, this.e, key);
        if (i >= 0) {
            // A deleted marker reads the same as a missing key.
            if (this.d[i] == DELETED) {
                return valueIfKeyNotFound;
            }
            return (E) this.d[i];
        }
        return valueIfKeyNotFound;
    }

    public int size() {
        if (this.garbage) {
            gc();
        }
        return this.e;
    }

    public void delete(int key) {
        int i = ContainerHelpers.binarySearch(this.c, this.e, key);
        if (i >= 0) {
            // A repeated delete, or a delete of a missing key, changes nothing.
            if (this.d[i] == DELETED) {
                return;
            }
            this.d[i] = DELETED;
            this.garbage = true;
        }
    }

    public void put(int key, E value) {
        int i = ContainerHelpers.binarySearch(this.c, this.e, key);
        if (i >= 0) {
            this.d[i] = value;
            return;
        }
        // A negative search result is flipped (the same as ~) into the slot where the key belongs:
        // keys [3, 7, 9] and key 5 give slot 1.
        i = i ^ 0xFFFFFFFF;
        // A marked slot at that position held a key between the new key's neighbours, so
        // overwriting it keeps c sorted without shifting.
        if ((i < this.e) && (this.d[i] == DELETED)) {
            this.c[i] = key;
            this.d[i] = value;
            return;
        }
        // When the arrays are full and markers exist, compacting may free room; positions have
        // moved, so the slot is searched again.
        if ((this.garbage) && (this.e >= this.c.length)) {
            gc();
            i = ContainerHelpers.binarySearch(this.c, this.e, key) ^ 0xFFFFFFFF;
        }
        if (this.e >= this.c.length) {
            int j = ContainerHelpers.idealIntArraySize(this.e + 1);
            int[] newKeys = new int[j];
            Object[] newValues = new Object[j];
            System.arraycopy(this.c, 0, newKeys, 0, this.c.length);
            System.arraycopy(this.d, 0, newValues, 0, this.d.length);
            this.c = newKeys;
            this.d = newValues;
        }
        // Opens slot i by shifting the tail right: for keys [3, 7, 9] and key 5, the 7 and 9 move
        // to slots 2 and 3.
        if (this.e - i != 0) {
            System.arraycopy(this.c, i, this.c, i + 1, this.e - i);
            System.arraycopy(this.d, i, this.d, i + 1, this.e - i);
        }
        this.c[i] = key;
        this.d[i] = value;
        this.e += 1;
    }

    public void clear() {
        int size = this.e;
        Object[] values = this.d;
        // Values are nulled to drop references; keys stay, hidden by an e of 0.
        for (int j = 0; j < size; j++) {
            values[j] = null;
        }
        this.e = 0;
        this.garbage = false;
    }

    public void remove(int key) {
        delete(key);
    }

    /**
     * The index counts live entries, from 0 to size()-1, after compaction.
     */
    public int keyAt(int index) {
        if (this.garbage) {
            gc();
        }
        return this.c[index];
    }

    public E valueAt(int index) {
        if (this.garbage) {
            gc();
        }
        return (E) this.d[index];
    }

    @Override
    public String toString() {
        // size() compacts first, so the loop bound e and the later keyAt and valueAt calls index
        // live entries only.
        if (size() <= 0) {
            return "{}";
        }
        StringBuilder builder = new StringBuilder(this.e * 28);
        builder.append('{');
        for (int i = 0; i < this.e; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            int key = keyAt(i);
            builder.append(key);
            builder.append('=');
            Object value = valueAt(i);
            // A map that holds itself prints a placeholder instead of recursing.
            if (value != this) {
                builder.append(value);
            } else {
                builder.append("(this Map)");
            }
        }
        builder.append('}');
        return builder.toString();
    }
}
