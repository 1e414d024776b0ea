/* Stand-in for the host platform: the object-relational mapper, here for new ids from the store's counter. */
package kd.bos.orm;

public final class ORM {

    private ORM() {
    }

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entity) {
        return DataStore.get().newId();
    }
}
