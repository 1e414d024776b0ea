/*
 * Stand-in for the host platform: the data model of an open form. Setting a value fires beforePropertyChanged
 * and propertyChanged unless the model is initialising; an entry field reads and writes the entry's current row.
 */
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.orm.DataStore;

public class FormModel extends AbstractFormDataModel {

    private final FormView view;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject dataEntity;
    private boolean init;
    private boolean dataChanged;

    public FormModel(FormView view) {
        this.view = view;
    }

    void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        currentRows.clear();
        dataChanged = false;
    }

    @Override
    public Object getValue(String key) {
        String entry = entryOf(key);
        if (entry == null) {
            return dataEntity.get(key);
        }
        DynamicObject row = row(entry, getEntryCurrentRowIndex(entry));
        return row == null ? null : row.get(key);
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        String entry = entryOf(key);
        return entry == null ? dataEntity.get(key) : row(entry, rowIndex).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = entryOf(key);
        setValue(key, value, entry == null ? -1 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        String entry = entryOf(key);
        DynamicObject target = entry == null ? dataEntity : row(entry, rowIndex);
        Object oldValue = target.get(key);
        Object newValue = convert(target.getDataEntityType(), key, value);
        boolean fire = !init && !Objects.equals(oldValue, newValue);
        if (fire) {
            view.firePropertyChanged(true, key, target, rowIndex, oldValue, newValue);
        }
        target.set(key, newValue);
        if (fire) {
            dataChanged = true;
            view.firePropertyChanged(false, key, target, rowIndex, oldValue, newValue);
        }
    }

    /** A reference field takes an object or its id; a multi-language text takes a string. */
    private static Object convert(DynamicObjectType type, String key, Object value) {
        String refEntity = type.getRefEntity(key);
        if (refEntity != null && value != null && !(value instanceof DynamicObject)) {
            return DataStore.get().load(refEntity, value);
        }
        if ("mltext".equals(type.getFieldType(key)) && value instanceof String) {
            return new LocaleString((String) value);
        }
        return value;
    }

    /** The entry that declares the field, or null for a field of the header. */
    private String entryOf(String key) {
        DynamicObjectType type = dataEntity.getDataEntityType();
        if (key.contains(".") || type.getFieldType(key) != null) {
            return null;
        }
        for (String field : type.getFieldTypes().keySet()) {
            DynamicObjectType rowType = type.getEntryType(field);
            if (rowType != null && rowType.getFieldType(key) != null) {
                return field;
            }
        }
        return null;
    }

    private DynamicObject row(String entry, int rowIndex) {
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entry);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    /** The entity a reference field of the header or of an entry points at. */
    public String getRefEntity(String key) {
        String entry = entryOf(key);
        DynamicObjectType type = dataEntity.getDataEntityType();
        return entry == null ? type.getRefEntity(key) : type.getEntryType(entry).getRefEntity(key);
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return dataEntity.getDataEntityType().getFieldType(key) != null || entryOf(key) != null ? () -> key : null;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        // Returns the same object whatever includeEntry is, and every entry row is always in it;
        // the platform uses includeEntry to decide whether the entry data is loaded along with the
        // header.
        return dataEntity;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey).size();
    }

    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entryKey);
        rows.addNew();
        return rows.size() - 1;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entryKey);
        if (row >= 0 && row < rows.size()) {
            rows.remove(row);
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        dataEntity.getDynamicObjectCollection(entryKey).clear();
    }

    /** New data for the form, with its creation events. */
    @Override
    public void createNewData() {
        view.createNewData();
    }

    @Override
    public void beginInit() {
        init = true;
    }

    @Override
    public void endInit() {
        init = false;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    /**
     * Writes nothing, unlike the platform, which writes the model into the page cache here so it
     * lasts until the next request. In this stub the model lives exactly as long as its view.
     */
    @Override
    public void updateCache() {
        // the model is the cache here
    }
}
