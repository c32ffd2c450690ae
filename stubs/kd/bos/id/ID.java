/* Stand-in for the host platform (kd.bos), not the platform itself: only the members this module calls. */
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

/** Hands out new primary keys, far above the ids of the data files. */
public class ID {
    private static final AtomicLong NEXT = new AtomicLong(100000000000L);

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }
}
