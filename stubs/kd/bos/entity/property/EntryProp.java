/* Stand-in for the host platform (kd.bos), not the platform itself: only the members this module calls. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * A collection of rows of itemType: an entry, or a multi-basedata field whose rows hold the
 * referenced record in fbasedataid.
 */
public class EntryProp extends DynamicProperty {
    private final DynamicObjectType itemType;
    private final boolean mulBasedata;

    public EntryProp(String name, DynamicObjectType itemType, boolean mulBasedata) {
        super(name, DynamicObjectCollection.class);
        this.itemType = itemType;
        this.mulBasedata = mulBasedata;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public boolean isMulBasedata() {
        return mulBasedata;
    }
}
