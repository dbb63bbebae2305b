package android.support.v4.util;

class ContainerHelpers {
    /** Shared empty key array. */
    static final int[] EMPTY_INTS = new int[0];
    /** Shared empty value array. */
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /** Capacity in ints for at least need ints: a power-of-two byte size less 12 bytes, e.g. 10 gives 13. */
    static int idealIntArraySize(int need) {
        int bytes = need * 4;
        for (int i = 4; i < 32; i++) {
            // Example: need 1 is 4 bytes, which fits 16-12, so the result is 1; need 0 or less
            // also gives 1.
            if (bytes <= (1 << i) - 12) {
                return ((1 << i) - 12) / 4;
            }
        }
        return need;
    }

    /** Binary search over the first size sorted keys; the index of key, or ~insertionPoint when absent. */
    static int binarySearch(int[] array, int size, int key) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // The unsigned shift keeps the midpoint right even if lo+hi overflows int.
            int mid = (lo + hi) >>> 1;
            int value = array[mid];
            if (value < key) {
                lo = mid + 1;
            } else if (value > key) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // ~lo is negative for every lo >= 0, including 0, so a miss never looks like a hit.
        return ~lo;
    }
}
