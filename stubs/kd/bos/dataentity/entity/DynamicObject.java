/* Stand-in for the host platform: a data entity holding its values by key under a type that knows its entity number. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.DataStore;

public class DynamicObject implements java.io.Serializable {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        values.put("id", 0L);
        type.getFieldTypes().forEach((field, fieldType) -> values.put(field, defaultValue(field, fieldType)));
    }

    private Object defaultValue(String field, Object fieldType) {
        if (fieldType instanceof Map) {
            return new DynamicObjectCollection(type.getEntryType(field), this);
        }
        switch (String.valueOf(fieldType)) {
            case "mltext":
                return new LocaleString("");
            case "text":
                return "";
            case "bool":
                return Boolean.FALSE;
            case "decimal":
            case "amount":
                return BigDecimal.ZERO;
            case "long":
                return 0L;
            case "int":
                return 0;
            default:
                return null;
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getFieldType(name) != null;
    }

    /** The value under a key, following dotted paths through references. */
    public Object get(String key) {
        int dot = key.indexOf('.');
        if (dot > 0) {
            Object head = get(key.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(key.substring(dot + 1)) : null;
        }
        // An undeclared key gives null here, while the platform's DynamicObject throws for a
        // property its type does not declare.
        Object value = values.get(key);
        if (value instanceof DataStore.Ref) {
            value = DataStore.get().resolve((DataStore.Ref) value);
            values.put(key, value);
        } else if (value == null && type.getFieldType(key) instanceof Map) {
            value = new DynamicObjectCollection(type.getEntryType(key), this);
            values.put(key, value);
        }
        return value;
    }

    /** The stored value without resolving a reference. */
    public Object getRaw(String key) {
        return values.get(key);
    }

    public Map<String, Object> getValues() {
        return values;
    }

    /** Sets a value; "field_id" sets a reference field by the referenced id. */
    public void set(String key, Object value) {
        String refEntity = key.endsWith("_id") ? type.getRefEntity(key.substring(0, key.length() - 3)) : null;
        if (refEntity != null) {
            values.put(key.substring(0, key.length() - 3), value == null ? null : new DataStore.Ref(refEntity, Long.parseLong(value.toString())));
        } else {
            // An undeclared key is simply stored here; the platform's set throws for a property
            // its type lacks.
            values.put(key, value);
        }
    }

    public String getString(String key) {
        Object value = get(key);
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String key) {
        return toNumber(get(key)).longValue();
    }

    public int getInt(String key) {
        return toNumber(get(key)).intValue();
    }

    public BigDecimal getBigDecimal(String key) {
        Object value = get(key);
        return value == null ? BigDecimal.ZERO : new BigDecimal(toNumber(value).toString());
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof DynamicObject) {
            return toNumber(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return 0L;
        }
        return new BigDecimal(value.toString().trim());
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String key) {
        return (Date) get(key);
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object value = get(key);
        if (value == null) {
            // A missing collection is created and kept here even for an undeclared key; the
            // platform throws for an undeclared property.
            value = new DynamicObjectCollection(new DynamicObjectType(key, null), this);
            values.put(key, value);
        }
        return (DynamicObjectCollection) value;
    }

    public ILocaleString getLocaleString(String key) {
        Object value = get(key);
        if (value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        LocaleString text = new LocaleString(value == null ? "" : value.toString());
        values.put(key, text);
        return text;
    }

    /** A deep copy: entries, embedded objects and texts are copied, stored references stay references. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((key, value) -> copy.values.put(key, copyValue(value, copy)));
        return copy;
    }

    static Object copyValue(Object value, DynamicObject parent) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection copy = new DynamicObjectCollection(rows.getDynamicObjectType(), parent);
            rows.forEach(row -> copy.add(row.copy()));
            return copy;
        }
        if (value instanceof LocaleString) {
            return new LocaleString(((LocaleString) value).getLocaleValue());
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
