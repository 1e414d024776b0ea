/* Stand-in for the host platform: the type of a data entity, with the field types that its metadata declares. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.mvc.FormMeta;

public class DynamicObjectType implements java.io.Serializable {

    private final String name;
    private final Map<String, Object> fields;

    public DynamicObjectType(String name, Map<String, Object> fields) {
        this.name = name;
        this.fields = fields == null ? Collections.<String, Object>emptyMap() : new LinkedHashMap<>(fields);
    }

    /** The type of an entity or form, with the fields that its metadata file declares, or its entity's. */
    public static DynamicObjectType of(String name) {
        FormMeta meta = FormMeta.get(name);
        return new DynamicObjectType(name, meta.getFields().isEmpty() ? FormMeta.get(meta.getEntity()).getFields() : meta.getFields());
    }

    public String getName() {
        return name;
    }

    /** Declared type of a field: "ref:entity", "mltext", "bool", "decimal", "long", "int", "date", "text", or a map for an entry. */
    public Object getFieldType(String field) {
        return fields.get(field);
    }

    /** The declared fields, numbered in their order. */
    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        for (String field : fields.keySet()) {
            int ordinal = properties.size();
            properties.add(new IDataEntityProperty() {
                @Override
                public String getName() {
                    return field;
                }

                @Override
                public int getOrdinal() {
                    return ordinal;
                }
            });
        }
        return properties;
    }

    public Map<String, Object> getFieldTypes() {
        return fields;
    }

    /** The entity that a reference field points at, or null. */
    public String getRefEntity(String field) {
        Object type = fields.get(field);
        return type instanceof String && ((String) type).startsWith("ref:") ? ((String) type).substring(4) : null;
    }

    @SuppressWarnings("unchecked")
    public DynamicObjectType getEntryType(String field) {
        Object type = fields.get(field);
        return type instanceof Map ? new DynamicObjectType(field, (Map<String, Object>) type) : null;
    }
}
