/*
 * Replacement of the recruitment base-data app: the field pool of the templates, stored as tsrbd_fieldpool records
 * (type, number: the field key, name: its display name).
 */
package kd.tsc.tsrbd.business.domain.offer.service.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class FieldPoolHelper {

    private FieldPoolHelper() {
    }

    /** Puts the key and name of each pool field of the type into the map. */
    public static void getFieldKeyMappingName(Map<String, String> keyToName, String type) {
        for (DynamicObject field : new HRBaseServiceHelper("tsrbd_fieldpool")
            .query("number,name", new QFilter("type", "=", type).toArray())) {
            keyToName.put(field.getString("number"), field.getString("name"));
        }
    }
}
