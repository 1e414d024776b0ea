/* Stand-in for the host platform: the event that creates a form's data; a plug-in may hand in its own. */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObject;

public class BizDataEventArgs {

    private DynamicObject dataEntity;

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(Object dataEntity) {
        this.dataEntity = (DynamicObject) dataEntity;
    }
}
