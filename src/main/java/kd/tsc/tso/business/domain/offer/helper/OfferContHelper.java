/*
 * Reads and writes the single report-contact record linked to an Offer Letter. saveConnect looks
 * up the current record through getConnect and creates one only when none exists, so repeated
 * saves update the same record.
 */
package kd.tsc.tso.business.domain.offer.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Offer Letter的报到联系人(tso_offercont)：联系人、电话和邮箱
 */
public final class OfferContHelper {

    private static final HRBaseServiceHelper CONT_HELPER = new HRBaseServiceHelper("tso_offercont");

    private OfferContHelper() {
    }

    /**
     * @return Offer Letter的报到联系人，没有时为null
     */
    public static DynamicObject getConnect(long letterId) {
        return CONT_HELPER.queryOne(new QFilter("offerletter", "=", letterId).toArray());
    }

    /**
     * 按发送页面记下Offer Letter的报到联系人
     */
    public static void saveConnect(long letterId, DynamicObject notice) {
        DynamicObject connect = getConnect(letterId);
        if (connect == null) {
            // A new record is linked to the full letter loaded by its id.
            connect = CONT_HELPER.generateEmptyDynamicObject();
            connect.set("offerletter", OfferLetterServiceHelper.getInstance().loadSingle(letterId));
        }
        // The three values are copied from the notice page's model as they are, nulls included.
        connect.set("contact", notice.get("contact"));
        connect.set("contactphone", notice.get("contactphone"));
        connect.set("contactemail", notice.get("contactemail"));
        CONT_HELPER.saveOne(connect);
    }
}
