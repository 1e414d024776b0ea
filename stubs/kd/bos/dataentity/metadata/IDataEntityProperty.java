/* Stand-in for the host platform: a field of an entity. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    default int getOrdinal() {
        return -1;
    }
}
