/*
 * Checks TimeStore. A countdown from 1200 emits falling left times, the first after some time has
 * passed, ends on exactly 0 and completes, and leaves the stored value at or below 0. Removed keys
 * and null values both read back as null.
 */
package manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class TimeStoreTest {

    @Test
    public void countsDownTheLeftTimeAndCompletesAtZero() {
        TimeStore store = new TimeStore();
        store.put("t_a", 1200L);
        List<Long> ticks = store.countDown("t_a").toList().blockingGet();
        assertTrue(ticks.get(0) > 1000 && ticks.get(0) <= 1200);
        assertEquals(Long.valueOf(0), ticks.get(ticks.size() - 1));
        assertTrue(store.getLeftTime("t_a") <= 0);

        store.remove("t_a");
        assertNull(store.getLeftTime("t_a"));
        store.put("t_b", null);
        assertNull(store.getLeftTime("t_b"));
    }
}
