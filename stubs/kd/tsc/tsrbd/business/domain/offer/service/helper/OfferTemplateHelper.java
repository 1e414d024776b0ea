/* Replacement of the recruitment base-data app: the offer letter templates, stored as tsrbd_offertemplate. */
package kd.tsc.tsrbd.business.domain.offer.service.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OfferTemplateHelper {

    /** The template, or null when none is stored under that id. */
    public DynamicObject getOfferTemplate(long templateId) {
        return new HRBaseServiceHelper("tsrbd_offertemplate").queryOne(templateId);
    }
}
