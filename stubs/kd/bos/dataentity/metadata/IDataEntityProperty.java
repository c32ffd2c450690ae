/* Stand-in for the host platform (kd.bos), not the platform itself: only the members this module calls. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataEntityProperty {
    String getName();

    Object getValue(DynamicObject dataEntity);
}
