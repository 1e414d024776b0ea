/* Stand-in for the host platform: adds and removes the rows of an entry. */
package kd.bos.entity.datamodel;

public interface IEntryOperate {

    int createNewEntryRow(String entryKey);

    void deleteEntryRow(String entryKey, int row);

    void deleteEntryData(String entryKey);
}
