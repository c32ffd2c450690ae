/* Stand-in for the host platform (kd.bos), not the platform itself: only the members this module calls. */
package kd.bos.db;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

/**
 * The in-memory store in place of the platform's database: {"entity": [record, ...]}, where a
 * basedata value is the referenced id, a multi-basedata value a list of ids and an entry a list of
 * row records. Reads hand out new objects; only save writes back.
 */
public final class MemoryStore {
    private static final Map<String, Map<Long, Map<String, Object>>> TABLES = new LinkedHashMap<>();

    private MemoryStore() {
    }

    public static void load(String dataFile) throws IOException {
        TABLES.clear();
        JSONObject data = JSON.parseObject(Files.readString(Path.of(dataFile), StandardCharsets.UTF_8), Feature.OrderedField);
        data.forEach((entity, records) -> {
            for (Object record : (List<?>) records) {
                Map<String, Object> map = (Map<String, Object>) record;
                table(entity).put(((Number) map.get("id")).longValue(), map);
            }
        });
    }

    /** The store as a data file, one record a line. */
    public static String toJson() {
        StringJoiner tables = new StringJoiner(",\n", "{\n", "\n}");
        TABLES.forEach((entity, records) -> {
            StringJoiner rows = new StringJoiner(",\n    ", "  \"" + entity + "\": [\n    ", "\n  ]");
            rows.setEmptyValue("  \"" + entity + "\": []");
            records.values().forEach(record -> rows.add(JSON.toJSONString(record)));
            tables.add(rows.toString());
        });
        return tables.toString();
    }

    private static Map<Long, Map<String, Object>> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    public static DynamicObject find(String entity, Object pk) {
        Map<String, Object> record = pk == null ? null : table(entity).get(Long.valueOf(pk.toString()));
        return record == null ? null : read(EntityMetadataCache.getDataEntityType(entity), record);
    }

    public static List<DynamicObject> query(String entity, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<DynamicObject> result = new ArrayList<>();
        for (Map<String, Object> record : new ArrayList<>(table(entity).values())) {
            DynamicObject obj = read(type, record);
            boolean match = true;
            for (QFilter filter : filters) {
                match = match && (filter == null || filter.test(obj));
            }
            if (match) {
                result.add(obj);
            }
        }
        return result;
    }

    public static void save(DynamicObject obj) {
        Map<String, Object> record = write(obj);
        table(obj.getDataEntityType().getName()).put((Long) record.get("id"), record);
    }

    public static int delete(String entity, QFilter[] filters) {
        List<DynamicObject> found = query(entity, filters);
        found.forEach(obj -> table(entity).remove((Long) obj.getPkValue()));
        return found.size();
    }

    private static DynamicObject read(DynamicObjectType type, Map<String, Object> record) {
        DynamicObject obj = new DynamicObject(type);
        for (IDataEntityProperty prop : type.getProperties().values()) {
            Object raw = record.get(prop.getName());
            if (prop instanceof EntryProp) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(prop.getName());
                List<?> items = raw == null ? List.of() : (List<?>) raw;
                for (Object item : items) {
                    if (((EntryProp) prop).isMulBasedata()) {
                        rows.addNew().set("fbasedataid", find(((BasedataProp) rows.getDynamicObjectType().getProperties().get("fbasedataid")).getBaseEntityId(), item));
                    } else {
                        DynamicObject row = read(rows.getDynamicObjectType(), (Map<String, Object>) item);
                        rows.add(row);
                        if (row.getInt("seq") == 0) {
                            row.set("seq", rows.size());
                        }
                    }
                }
            } else if (prop instanceof BasedataProp) {
                obj.set(prop.getName(), find(((BasedataProp) prop).getBaseEntityId(), raw));
            } else if (raw != null) {
                obj.set(prop.getName(), convert(raw, ((DynamicProperty) prop).getPropertyType()));
            }
        }
        return obj;
    }

    private static Object convert(Object raw, Class<?> type) {
        String text = raw.toString();
        if (type == Long.class) {
            return Long.valueOf(text);
        } else if (type == Integer.class) {
            return Integer.valueOf(text);
        } else if (type == BigDecimal.class) {
            return new BigDecimal(text);
        }
        return text;
    }

    /** Turns an object into its record; the object and its rows without an id get one here. */
    private static Map<String, Object> write(DynamicObject obj) {
        if (obj.getLong("id") == 0) {
            obj.set("id", ID.genLongId());
        }
        Map<String, Object> record = new LinkedHashMap<>();
        for (IDataEntityProperty prop : obj.getDataEntityType().getProperties().values()) {
            Object value = obj.get(prop.getName());
            if (prop instanceof EntryProp) {
                List<Object> items = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    items.add(((EntryProp) prop).isMulBasedata() ? row.get("fbasedataid_id") : write(row));
                }
                value = items;
            } else if (prop instanceof BasedataProp) {
                value = value == null ? null : ((DynamicObject) value).getPkValue();
            }
            record.put(prop.getName(), value);
        }
        return record;
    }
}
