/* Stand-in for the host platform: which fields of a data entity the user changed. */
package kd.bos.dataentity.entity;

import java.util.HashSet;
import java.util.Set;

public class DataEntityState implements java.io.Serializable {

    private final Set<Integer> bizChanged = new HashSet<>();

    public void setBizChanged(int ordinal, boolean changed) {
        if (changed) {
            bizChanged.add(ordinal);
        } else {
            bizChanged.remove(ordinal);
        }
    }
}
