/* Stand-in for the host platform (kd.bos), not the platform itself: only the members this module calls. */
package kd.bos.dataentity.metadata;

import java.util.Map;

public interface IDataEntityType {
    String getName();

    Map<String, IDataEntityProperty> getProperties();
}
