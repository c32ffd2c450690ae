/* Stand-in for the host platform (kd.bos), not the platform itself: only the members this module calls. */
package kd.bos.dataentity.utils;

public class ObjectUtils {

    /** Null, a blank text and a zero number (an empty reference's id) count as empty. */
    public static boolean isEmpty(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue() == 0;
        }
        return o == null || o.toString().isBlank();
    }
}
