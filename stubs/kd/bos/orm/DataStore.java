/*
 * Stand-in for the host platform: the one in-memory store behind every data helper. It keeps stored entities
 * by entity number and id; a load hands out a copy, only a save changes the store, a new id comes from a counter.
 * A save stamps the creation time, the creator and the time of the change, where the entity has those fields.
 * References to other stored entities are kept by id and resolved when read.
 */
package kd.bos.orm;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.mvc.FormMeta;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    /** A stored reference to another entity. */
    public static final class Ref implements java.io.Serializable {
        final String entity;
        final long id;

        public Ref(String entity, long id) {
            this.entity = entity;
            this.id = id;
        }

        public long getId() {
            return id;
        }
    }

    private static DataStore current = new DataStore();

    private final Map<String, Map<Long, DynamicObject>> tables = new LinkedHashMap<>();
    private final AtomicLong counter = new AtomicLong(1_000_000_000L);
    private long lastSave;

    public static DataStore get() {
        return current;
    }

    /** Starts an empty store holding the preset data file. */
    public static DataStore reset() {
        current = new DataStore();
        current.loadPresetData("/predata.json");
        return current;
    }

    public long newId() {
        return counter.incrementAndGet();
    }

    /** The table of an entity; a form that names another entity shares that entity's table. */
    private Map<Long, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(FormMeta.get(entity).getEntity(), key -> new LinkedHashMap<>());
    }

    public DynamicObject newObject(String entity) {
        return new DynamicObject(DynamicObjectType.of(entity));
    }

    /** Stores the objects, giving new ones an id. */
    public void save(DynamicObject... objects) {
        for (DynamicObject object : objects) {
            DynamicObjectType type = object.getDataEntityType();
            String entity = type.getName();
            Date now = now();
            // the host fills in the creation time, the creator on the first save and the time of each change
            if (type.getFieldType("createtime") != null && object.get("createtime") == null) {
                object.set("createtime", now);
            }
            long id = idOf(object);
            if (type.getFieldType("creator") != null && !table(entity).containsKey(id)) {
                object.set("creator", load("bos_user", RequestContext.get().getCurrUserId()));
            }
            if (type.getFieldType("modifytime") != null) {
                object.set("modifytime", now);
            }
            table(entity).put(id, toStored(object));
        }
    }

    /** The time of a save; no two saves get the same time. */
    private Date now() {
        lastSave = Math.max(System.currentTimeMillis(), lastSave + 1);
        return new Date(lastSave);
    }

    private long idOf(DynamicObject object) {
        Object pk = object.getPkValue();
        long id = pk == null ? 0L : Long.parseLong(pk.toString());
        if (id == 0L) {
            id = newId();
        }
        object.set("id", id);
        return id;
    }

    private DynamicObject toStored(DynamicObject object) {
        DynamicObject stored = new DynamicObject(object.getDataEntityType());
        object.getValues().forEach((key, value) -> stored.set(key, toStoredValue(value, stored)));
        return stored;
    }

    private Object toStoredValue(Object value, DynamicObject parent) {
        if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            Object pk = ref.getPkValue();
            if (pk != null && Long.parseLong(pk.toString()) != 0L) {
                return new Ref(ref.getDataEntityType().getName(), Long.parseLong(pk.toString()));
            }
            return toStored(ref);
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection stored = new DynamicObjectCollection(rows.getDynamicObjectType(), parent);
            rows.forEach(row -> {
                idOf(row);
                stored.add(toStored(row));
            });
            return stored;
        }
        return value instanceof LocaleString ? new LocaleString(((LocaleString) value).getLocaleValue()) : value;
    }

    public DynamicObject load(String entity, Object pk) {
        if (pk == null) {
            return null;
        }
        DynamicObject stored = table(entity).get(Long.parseLong(pk.toString()));
        return stored == null ? null : stored.copy();
    }

    public DynamicObject resolve(Ref ref) {
        return load(ref.entity, ref.id);
    }

    /** Copies of the stored objects that every filter accepts, in the given order ("field desc, field2"). */
    public List<DynamicObject> query(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject stored : table(entity).values()) {
            DynamicObject row = stored.copy();
            if (filters == null || Arrays.stream(filters).allMatch(filter -> filter == null || filter.test(row))) {
                rows.add(row);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows.sort(comparator(orderBy));
        }
        return rows;
    }

    private static Comparator<DynamicObject> comparator(String orderBy) {
        Comparator<DynamicObject> result = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> one = Comparator.comparing(row -> QFilter.comparable(row.get(words[0])),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                one = one.reversed();
            }
            result = result == null ? one : result.thenComparing(one);
        }
        return result;
    }

    /** A copy of every stored entity, for a transaction to roll back to. */
    public Map<String, Map<Long, DynamicObject>> snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new LinkedHashMap<>();
        tables.forEach((entity, rows) -> {
            Map<Long, DynamicObject> rowsCopy = new LinkedHashMap<>();
            rows.forEach((id, row) -> rowsCopy.put(id, row.copy()));
            copy.put(entity, rowsCopy);
        });
        return copy;
    }

    public void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        tables.clear();
        tables.putAll(snapshot);
    }

    public void delete(String entity, Collection<?> pks) {
        pks.forEach(pk -> table(entity).remove(Long.parseLong(pk.toString())));
    }

    /** Loads a data file: entity number to a list of records, whose reference fields give the referenced id. */
    public void loadPresetData(String resource) {
        try (InputStream in = DataStore.class.getResourceAsStream(resource)) {
            if (in == null) {
                return;
            }
            JSONObject data = JSON.parseObject(in, JSONObject.class);
            for (String entity : data.keySet()) {
                DynamicObjectType type = DynamicObjectType.of(entity);
                for (Object record : data.getJSONArray(entity)) {
                    save(fromJson(type, (JSONObject) record));
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(resource, e);
        }
    }

    private DynamicObject fromJson(DynamicObjectType type, JSONObject record) {
        DynamicObject object = new DynamicObject(type);
        for (Map.Entry<String, Object> field : record.entrySet()) {
            String refEntity = type.getRefEntity(field.getKey());
            Object value = field.getValue();
            if (refEntity != null && value != null) {
                value = new Ref(refEntity, ((Number) value).longValue());
            } else if (value instanceof List) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(field.getKey());
                DynamicObjectType rowType = rows.getDynamicObjectType();
                value = ((List<?>) value).stream().map(row -> fromJson(rowType, (JSONObject) row))
                        .collect(Collectors.toCollection(() -> new DynamicObjectCollection(rowType, object)));
            } else if ("mltext".equals(type.getFieldType(field.getKey()))) {
                value = new LocaleString(String.valueOf(value));
            } else if (String.valueOf(type.getFieldType(field.getKey())).startsWith("date") && value != null) {
                value = record.getDate(field.getKey());
            }
            object.set(field.getKey(), value);
        }
        return object;
    }
}
