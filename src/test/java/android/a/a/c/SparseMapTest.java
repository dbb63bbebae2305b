package android.a.a.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** android.a.a.c.g, the sparse int map, on b's binary search and capacities. */
public class SparseMapTest {

    private static String keys(g<?> map) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < map.b(); i++) {
            s.append(map.d(i)).append('=').append(map.e(i)).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void putGetAndRemoveKeepKeysSortedAndReuseADeletedSlot() {
        g<String> map = new g<>();
        map.b(5, "e");
        map.b(1, "a");
        map.b(3, "c");
        map.b(3, "C");
        assertEquals("C", map.a(3));
        assertNull(map.a(2));
        assertEquals("z", map.a(2, "z"));
        map.b(3);
        map.b(3);
        map.c(9);
        assertNull(map.a(3));
        assertEquals("z", map.a(3, "z"));
        map.b(2, "b");
        assertEquals("1=a 2=b 5=e", keys(map));
        map.b(5);
        map.b(5, "E");
        map.b(4, "d");
        assertEquals("1=a 2=b 4=d 5=E", keys(map));
        map.c();
        assertEquals(0, map.b());
        assertNull(map.a(1));
    }

    @Test
    public void compactsWhenFullAndGrowsPastCapacityKeepingOrder() {
        g<Integer> map = new g<>();
        for (int k = 12; k >= 0; k--) {
            map.b(k, k);
        }
        for (int k = 0; k <= 12; k += 2) {
            map.b(k);
        }
        map.b(100, 100);
        assertEquals("1=1 3=3 5=5 7=7 9=9 11=11 100=100", keys(map));
        for (int k = 50; k < 80; k++) {
            map.b(k, k);
        }
        StringBuilder want = new StringBuilder("1=1 3=3 5=5 7=7 9=9 11=11");
        for (int k = 50; k < 80; k++) {
            want.append(' ').append(k).append('=').append(k);
        }
        assertEquals(want.append(" 100=100").toString(), keys(map));
        g<String> empty = new g<>(0);
        empty.b(2, "b");
        empty.b(1, "a");
        assertEquals("1=a 2=b", keys(empty));
    }

    @Test
    public void cloneIsIndependent() {
        g<String> map = new g<>();
        map.b(1, "a");
        map.b(3, "c");
        map.b(5, "e");
        map.b(5);
        @SuppressWarnings("unchecked")
        g<String> copy = (g<String>) map.clone();
        copy.b(2, "b");
        copy.b(1);
        map.b(1, "A");
        assertEquals("1=A 3=c", keys(map));
        assertEquals("2=b 3=c", keys(copy));
    }

    @Test
    public void toStringListsEntriesAndNamesItself() {
        g<Object> map = new g<>();
        assertEquals("{}", map.toString());
        map.b(2, "x");
        map.b(1, map);
        map.b(3, null);
        assertEquals("{1=(this Map), 2=x, 3=null}", map.toString());
        map.b(1);
        map.b(2);
        map.b(3);
        assertEquals("{}", map.toString());
    }
}
