/* Replacement of the recruitment base-data app: the base of each application's own offer letter template parameters. */
package kd.tsc.tsrbd.business.domain.offer.service.modal;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class AbstractOfferLetterTemplateBizService {

    /** Adds the application's own parameters to the template values. */
    public abstract void getOfferLetterTemplateParams(Map<String, String> params, DynamicObject[] dataEntities);
}
