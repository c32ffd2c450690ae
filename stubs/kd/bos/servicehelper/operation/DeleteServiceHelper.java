/* Stand-in for the host platform (kd.bos), not the platform itself: only the members this module calls. */
package kd.bos.servicehelper.operation;

import kd.bos.db.MemoryStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    /** Removes the records that match all filters and returns how many there were. */
    public static int delete(String entityName, QFilter[] filters) {
        return MemoryStore.delete(entityName, filters);
    }
}
