/* Stand-in for the host platform: the data of an open form. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {

    Object getValue(String key);

    void setValue(String key, Object value);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);
}
