/* Stand-in for the host platform (kd.bos), not the platform itself: only the members this module calls. */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;

/** Reads metadata/&lt;entity&gt;.json from the classpath: {"fields": {...}, "operations": {...}}. */
public class EntityMetadataCache {
    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityName) {
        return CACHE.computeIfAbsent(entityName, EntityMetadataCache::read);
    }

    private static MainEntityType read(String entityName) {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + entityName + ".json")) {
            if (in == null) {
                throw new KDBizException("entity not found: " + entityName);
            }
            JSONObject meta = JSON.parseObject(new String(in.readAllBytes(), "UTF-8"), Feature.OrderedField);
            MainEntityType type = new MainEntityType(entityName);
            addFields(type, meta.getJSONObject("fields"), false);
            JSONObject operations = meta.getJSONObject("operations");
            if (operations != null) {
                operations.forEach((key, plugins) -> type.getOperations().put(key, ((JSONArray) plugins).toJavaList(String.class)));
            }
            return type;
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    private static void addFields(DynamicObjectType type, Map<String, Object> fields, boolean entry) {
        type.addProperty(new DynamicProperty("id", Long.class));
        if (entry) {
            type.addProperty(new DynamicProperty("seq", Integer.class));
        }
        fields.forEach((name, spec) -> {
            if (spec instanceof Map) {
                DynamicObjectType rowType = new DynamicObjectType(name);
                addFields(rowType, (Map<String, Object>) spec, true);
                type.addProperty(new EntryProp(name, rowType, false));
            } else if (spec instanceof List) {
                DynamicObjectType rowType = new DynamicObjectType(name);
                rowType.addProperty(new DynamicProperty("id", Long.class));
                rowType.addProperty(new BasedataProp("fbasedataid", (String) ((List<?>) spec).get(0)));
                type.addProperty(new EntryProp(name, rowType, true));
            } else if ("text".equals(spec)) {
                type.addProperty(new DynamicProperty(name, String.class));
            } else if ("int".equals(spec)) {
                type.addProperty(new DynamicProperty(name, Integer.class));
            } else if ("long".equals(spec)) {
                type.addProperty(new DynamicProperty(name, Long.class));
            } else if ("decimal".equals(spec)) {
                type.addProperty(new DynamicProperty(name, BigDecimal.class));
            } else {
                type.addProperty(new BasedataProp(name, (String) spec));
            }
        });
    }
}
