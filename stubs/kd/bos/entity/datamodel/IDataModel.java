/* Stand-in for the host platform: the data of an open form; an entry field reads and writes the current row. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IDataModel extends IEntryOperate {

    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    /** The field of that key, or null when the form has none. */
    IDataEntityProperty getProperty(String key);

    int getEntryRowCount(String entryKey);

    void createNewData();

    void beginInit();

    void endInit();

    void setDataChanged(boolean changed);

    boolean getDataChanged();

    void updateCache();
}
