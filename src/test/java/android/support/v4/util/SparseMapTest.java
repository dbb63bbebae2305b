/*
 * Exercises SparseArrayCompat through its public calls and checks each result against the
 * ascending "key=value" listing that the keys helper builds from keyAt and valueAt. The tests
 * cover replacing a value, default lookups, deleting present and absent keys, puts that land on
 * deleted entries, compaction and growth past the starting capacity, clone independence, and
 * toString on empty, self-referencing and null-holding maps.
 */
package android.support.v4.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** SparseArrayCompat, the sparse int map, on ContainerHelpers' binary search and capacities. */
public class SparseMapTest {

    /**
     * Walks indexes 0 to size()-1, so deleted entries never appear; trim drops the trailing space,
     * and an empty map gives "".
     */
    private static String keys(SparseArrayCompat<?> map) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < map.size(); i++) {
            s.append(map.keyAt(i)).append('=').append(map.valueAt(i)).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void putGetAndRemoveKeepKeysSortedAndReuseADeletedSlot() {
        SparseArrayCompat<String> map = new SparseArrayCompat<>();
        map.put(5, "e");
        map.put(1, "a");
        map.put(3, "c");
        // A second put on key 3 replaces "c", so key 3 is still listed only once.
        map.put(3, "C");
        assertEquals("C", map.get(3));
        assertNull(map.get(2));
        assertEquals("z", map.get(2, "z"));
        map.delete(3);
        // Deleting 3 a second time and removing the absent key 9 must change nothing and must not
        // throw.
        map.delete(3);
        map.remove(9);
        assertNull(map.get(3));
        assertEquals("z", map.get(3, "z"));
        // Key 2 sorts between 1 and the deleted 3, so the listing has 2 in that place and no 3.
        map.put(2, "b");
        assertEquals("1=a 2=b 5=e", keys(map));
        map.delete(5);
        map.put(5, "E");
        map.put(4, "d");
        assertEquals("1=a 2=b 4=d 5=E", keys(map));
        map.clear();
        assertEquals(0, map.size());
        assertNull(map.get(1));
    }

    @Test
    public void compactsWhenFullAndGrowsPastCapacityKeepingOrder() {
        SparseArrayCompat<Integer> map = new SparseArrayCompat<>();
        // Descending keys put each new entry at index 0, so every put shifts all the entries
        // already stored.
        for (int k = 12; k >= 0; k--) {
            map.put(k, k);
        }
        for (int k = 0; k <= 12; k += 2) {
            map.delete(k);
        }
        // After seven of the 13 keys are deleted, six live entries remain, and 100 must still be
        // listed after them in order.
        map.put(100, 100);
        assertEquals("1=1 3=3 5=5 7=7 9=9 11=11 100=100", keys(map));
        for (int k = 50; k < 80; k++) {
            map.put(k, k);
        }
        StringBuilder want = new StringBuilder("1=1 3=3 5=5 7=7 9=9 11=11");
        for (int k = 50; k < 80; k++) {
            want.append(' ').append(k).append('=').append(k);
        }
        assertEquals(want.append(" 100=100").toString(), keys(map));
        // Capacity 0 starts with no room, so the first put has to grow the arrays.
        SparseArrayCompat<String> empty = new SparseArrayCompat<>(0);
        empty.put(2, "b");
        empty.put(1, "a");
        assertEquals("1=a 2=b", keys(empty));
    }

    @Test
    public void cloneIsIndependent() {
        SparseArrayCompat<String> map = new SparseArrayCompat<>();
        map.put(1, "a");
        map.put(3, "c");
        map.put(5, "e");
        map.delete(5);
        SparseArrayCompat<String> copy = map.clone();
        copy.put(2, "b");
        copy.delete(1);
        map.put(1, "A");
        assertEquals("1=A 3=c", keys(map));
        assertEquals("2=b 3=c", keys(copy));
    }

    @Test
    public void toStringListsEntriesAndNamesItself() {
        SparseArrayCompat<Object> map = new SparseArrayCompat<>();
        assertEquals("{}", map.toString());
        map.put(2, "x");
        // The map holds itself, and toString prints "(this Map)" for that entry instead of
        // recursing.
        map.put(1, map);
        map.put(3, null);
        assertEquals("{1=(this Map), 2=x, 3=null}", map.toString());
        map.delete(1);
        map.delete(2);
        map.delete(3);
        assertEquals("{}", map.toString());
    }
}
