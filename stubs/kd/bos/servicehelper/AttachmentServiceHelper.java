/*
 * Stand-in for the host platform: the attachment storage. Each stored file is a bos_attachment record
 * (entity, pkid, attachkey, uid, name, url, size); an upload stays temporary until it is bound to a bill.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public final class AttachmentServiceHelper {

    private static final String[] FILE_FIELDS = {"uid", "name", "url", "size"};

    private AttachmentServiceHelper() {
    }

    /** The files stored for a bill's attachment panel, as the panel shows them. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        return query(formId, pkId, attachKey).stream().map(AttachmentServiceHelper::toMap).collect(Collectors.toList());
    }

    /** Binds temporary uploads to the bill: a map of panel key to the panel's files. */
    @SuppressWarnings("unchecked")
    public static void saveTempAttachments(String formId, Object pkId, String appId, Map<String, Object> attachmentData) {
        attachmentData.forEach((attachKey, files) -> {
            for (Map<String, Object> file : (List<Map<String, Object>>) files) {
                if (query(formId, pkId, attachKey).stream().noneMatch(stored -> stored.getString("uid").equals(file.get("uid")))) {
                    DynamicObject stored = DataStore.get().newObject("bos_attachment");
                    stored.set("entity", formId);
                    stored.set("pkid", String.valueOf(pkId));
                    stored.set("attachkey", attachKey);
                    for (String field : FILE_FIELDS) {
                        stored.set(field, file.get(field));
                    }
                    DataStore.get().save(stored);
                }
            }
        });
    }

    public static void remove(String formId, Object pkId, Object uid) {
        List<Object> ids = new ArrayList<>();
        DataStore.get().query("bos_attachment", new QFilter[]{new QFilter("entity", "=", formId),
            new QFilter("pkid", "=", String.valueOf(pkId)), new QFilter("uid", "=", uid)}, null)
            .forEach(stored -> ids.add(stored.getPkValue()));
        DataStore.get().delete("bos_attachment", ids);
    }

    private static List<DynamicObject> query(String formId, Object pkId, String attachKey) {
        return DataStore.get().query("bos_attachment", new QFilter[]{new QFilter("entity", "=", formId),
            new QFilter("pkid", "=", String.valueOf(pkId)), new QFilter("attachkey", "=", attachKey)}, "id");
    }

    private static Map<String, Object> toMap(DynamicObject stored) {
        Map<String, Object> file = new HashMap<>();
        for (String field : FILE_FIELDS) {
            file.put(field, stored.get(field));
        }
        return file;
    }
}
