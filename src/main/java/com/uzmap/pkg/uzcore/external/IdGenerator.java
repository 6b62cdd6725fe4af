/*
 * Hands out int ids from one shared counter, starting at 10000 and wrapping to 1 after 0xFFFFFF.
 */
package com.uzmap.pkg.uzcore.external;

import java.util.concurrent.atomic.AtomicInteger;

public final class IdGenerator {

    private static final int MAX_ID = 0xFFFFFF;
    private static final int INITIAL_ID = 10000;
    private static final AtomicInteger sequence = new AtomicInteger(INITIAL_ID);

    public static int nextId() {
        int id;
        do {
            id = sequence.get();
            int newId = id + 1;
            if (newId > MAX_ID) {
                newId = 1;
            }
            // If another thread moved the counter first, the compare-and-set fails and the loop
            // retries with the fresh value, so concurrent callers never receive the same id within
            // one cycle.
            if (sequence.compareAndSet(id, newId)) {
                return id;
            }
        } while (true);
    }
}
