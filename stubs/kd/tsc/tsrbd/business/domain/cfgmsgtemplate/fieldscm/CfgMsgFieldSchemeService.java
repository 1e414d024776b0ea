/*
 * Replacement of the recruitment base-data app: the field scheme of the message templates, stored as
 * tsrbd_cfgmsgfieldscm records (fieldtype, fieldid).
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.fieldscm;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CfgMsgFieldSchemeService {

    private static final CfgMsgFieldSchemeService INSTANCE = new CfgMsgFieldSchemeService();

    public static CfgMsgFieldSchemeService getInstance() {
        return INSTANCE;
    }

    /** The ids of the scheme's fields of a type, such as the salary items of type "salary". */
    public List<Long> getMsgTempFields(String fieldType) {
        return Stream.of(new HRBaseServiceHelper("tsrbd_cfgmsgfieldscm").query("fieldid",
            new QFilter("fieldtype", "=", fieldType).toArray())).map(field -> field.getLong("fieldid")).collect(Collectors.toList());
    }
}
