/* Stand-in for the host platform (kd.bos), not the platform itself: only the members this module calls. */
package kd.bos.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** An entity's type together with the plugin classes that each of its operations runs. */
public class MainEntityType extends DynamicObjectType {
    private final Map<String, List<String>> operations = new HashMap<>();

    public MainEntityType(String name) {
        super(name);
    }

    public Map<String, List<String>> getOperations() {
        return operations;
    }
}
