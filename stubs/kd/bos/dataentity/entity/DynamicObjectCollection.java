/* Stand-in for the host platform: the rows of an entry. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final DynamicObjectType rowType;
    private final transient Object parent;

    public DynamicObjectCollection(DynamicObjectType rowType, Object parent) {
        this.rowType = rowType;
        this.parent = parent;
    }

    public DynamicObjectType getDynamicObjectType() {
        return rowType;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(rowType);
        add(row);
        return row;
    }
}
