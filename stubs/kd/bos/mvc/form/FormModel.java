/* Stand-in for the host platform: the data model of an open form; setting a value fires propertyChanged. */
package kd.bos.mvc.form;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.DataStore;

public class FormModel implements IDataModel {

    private final FormView view;
    private DynamicObject dataEntity;

    public FormModel(FormView view) {
        this.view = view;
    }

    void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        Object oldValue = dataEntity.get(key);
        Object newValue = convert(key, value);
        dataEntity.set(key, newValue);
        if (!Objects.equals(oldValue, newValue)) {
            view.firePropertyChanged(key, dataEntity, -1, oldValue, newValue);
        }
    }

    /** A reference field takes an object or its id; a multi-language text takes a string. */
    private Object convert(String key, Object value) {
        String refEntity = dataEntity.getDataEntityType().getRefEntity(key);
        if (refEntity != null && value != null && !(value instanceof DynamicObject)) {
            return DataStore.get().load(refEntity, value);
        }
        if ("mltext".equals(dataEntity.getDataEntityType().getFieldType(key)) && value instanceof String) {
            return new LocaleString((String) value);
        }
        return value;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }
}
