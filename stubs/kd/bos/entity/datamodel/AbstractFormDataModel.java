/* Stand-in for the host platform: the base of form data models. */
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {

    /** Adds a row for each row of the setter and fills it; returns the new row indexes. */
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        int[] created = new int[setter.getCount()];
        for (int i = 0; i < created.length; i++) {
            created[i] = createNewEntryRow(entryKey);
            for (String field : setter.getFields()) {
                setValue(field, setter.getValue(field, i), created[i]);
            }
        }
        return created;
    }
}
