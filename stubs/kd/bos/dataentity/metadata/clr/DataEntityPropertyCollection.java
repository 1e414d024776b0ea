/* Stand-in for the host platform: the declared fields of an entity type, by name. */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    /** The field of that name, or null. */
    public IDataEntityProperty get(String name) {
        return stream().filter(property -> property.getName().equals(name)).findFirst().orElse(null);
    }
}
