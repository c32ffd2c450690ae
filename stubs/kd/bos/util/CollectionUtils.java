/* Stand-in for the host platform (kd.bos), not the platform itself: only the members this module calls. */
package kd.bos.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
