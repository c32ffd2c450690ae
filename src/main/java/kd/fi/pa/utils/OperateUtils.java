/*
 * Helps operation plug-ins by adding every field of a bill type to the fields the operation loads.
 */
package kd.fi.pa.utils;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.property.EntryProp;

/**
 * 操作插件工具
 */
public class OperateUtils {

    /**
     * 加载单据的全部字段：分录字段为“分录.字段”
     */
    public static void addAllFields(PreparePropertysEventArgs e, MainEntityType billEntityType, Map<String, Object> operateMeta) {
        addFields(e.getFieldKeys(), "", billEntityType);
    }

    /**
     * Walks properties recursively. An entry that is not multi-select base data adds its own name,
     * then each of its fields prefixed by that entry's name alone. So a field f of entry e nested
     * inside summaryentry is added as e.f.
     */
    private static void addFields(List<String> fieldKeys, String prefix, IDataEntityType entityType) {
        for (IDataEntityProperty prop : entityType.getProperties().values()) {
            fieldKeys.add(prefix + prop.getName());
            if (prop instanceof EntryProp && !((EntryProp) prop).isMulBasedata()) {
                addFields(fieldKeys, prop.getName() + ".", ((EntryProp) prop).getItemType());
            }
        }
    }
}
