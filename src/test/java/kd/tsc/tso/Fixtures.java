package kd.tsc.tso;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

/** Stores test data as a user's earlier work would have left it. */
public final class Fixtures {

    private Fixtures() {
    }

    /** Stores an entity from field and value pairs; a reference field takes the referenced id. */
    public static DynamicObject store(String entity, Object... fieldsAndValues) {
        DynamicObject object = DataStore.get().newObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            String field = (String) fieldsAndValues[i];
            Object value = fieldsAndValues[i + 1];
            String refEntity = object.getDataEntityType().getRefEntity(field);
            object.set(field, refEntity != null && value instanceof Number ? DataStore.get().load(refEntity, value) : value);
        }
        DataStore.get().save(object);
        return object;
    }

    public static DynamicObject load(String entity, long id) {
        return DataStore.get().load(entity, id);
    }

    /** An offer in a status (tso_offerstatus id) with its letter, whose statuses are given as ids. */
    public static long offerWithLetter(String number, long status, long letterStatus, long replyStatus) {
        long offer = store("tso_somk_offerbase", "number", number, "status", status).getLong("id");
        DynamicObject letter = store("tso_offerletter", "offer", offer, "letterstatus", letterStatus,
            "replystatus", replyStatus, "datastatus", 1050010L);
        DynamicObject stored = load("tso_somk_offerbase", offer);
        stored.set("offerletter", letter);
        DataStore.get().save(stored);
        return offer;
    }

    /** The letter of an offer, as stored now. */
    public static DynamicObject letterOf(long offer) {
        return load("tso_somk_offerbase", offer).getDynamicObject("offerletter");
    }
}
