/* Stand-in for the host platform (kd.bos), not the platform itself: only the members this module calls. */
package kd.bos.servicehelper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.MemoryStore;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /** The matching records as rows that answer get(field) for every field of selectFields. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(entityName), MemoryStore.query(entityName, filters));
    }

    public static List<Object> queryPrimaryKeys(String algoKey, MainEntityType type, QFilter[] filters, String orderBy, int top) {
        return MemoryStore.query(type.getName(), filters).stream().map(obj -> obj.getPkValue())
                .limit(top < 0 ? Long.MAX_VALUE : top).collect(Collectors.toList());
    }
}
