/*
 * Describes the filterable fields of an entity for given dimension and period names, read from the
 * entity's metadata.
 */
package kd.fi.pa.utils;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;

/**
 * 过滤字段工具
 */
public class CommonFilterUtils {

    /**
     * 实体中各维度、期间字段的过滤字段：type、fieldName、fieldType（java.sql.Types）。基础资料按编码过滤
     */
    public static List<Map<String, Object>> getFilterFields(String entityNumber, List<String> dimensionNumbers, List<String> periodNumbers) {
        Map<String, IDataEntityProperty> properties = EntityMetadataCache.getDataEntityType(entityNumber).getProperties();
        // Dimensions come first, then periods, and each name yields one description in that order.
        // Every name must be a property of the entity.
        List<String> numbers = new ArrayList<>(dimensionNumbers);
        numbers.addAll(periodNumbers);
        List<Map<String, Object>> filterFields = new ArrayList<>(numbers.size());
        for (String number : numbers) {
            IDataEntityProperty prop = properties.get(number);
            Map<String, Object> filterField = new HashMap<>(4);
            // Example: a base data field "org" gives type basedata, fieldName org.number and
            // VARCHAR, so it is filtered by its text number.
            if (prop instanceof BasedataProp) {
                filterField.put("type", "basedata");
                filterField.put("fieldName", number + ".number");
                filterField.put("fieldType", Types.VARCHAR);
            } else {
                // Other fields map by Java type: Integer to INTEGER, Long to BIGINT, BigDecimal to
                // DECIMAL, anything else to VARCHAR. A BigDecimal "amount" gives type BigDecimal
                // and DECIMAL.
                Class<?> javaType = ((DynamicProperty) prop).getPropertyType();
                filterField.put("type", javaType.getSimpleName());
                filterField.put("fieldName", number);
                filterField.put("fieldType", javaType == Integer.class ? Types.INTEGER : javaType == Long.class ? Types.BIGINT
                        : javaType == BigDecimal.class ? Types.DECIMAL : Types.VARCHAR);
            }
            filterFields.add(filterField);
        }
        return filterFields;
    }
}
