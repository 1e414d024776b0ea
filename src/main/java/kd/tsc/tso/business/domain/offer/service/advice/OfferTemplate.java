/*
 * Builds message template parameters for one offer from the same field map the offer letter uses.
 */
package kd.tsc.tso.business.domain.offer.service.advice;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferFieldsHelper;

/**
 * Offer通知消息的模板参数
 */
public final class OfferTemplate {

    private OfferTemplate() {
    }

    /**
     * 消息模板中Offer字段的值，同Offer Letter模板的取值；返回的参数可以追加
     */
    public static Map<String, Object> assembleSendMessageTemplate(DynamicObject offer) {
        // Wrapping the map in a new HashMap lets callers add parameters without changing the
        // helper's map.
        return new HashMap<>(OfferFieldsHelper.getOfferTemplateMap(Collections.singletonList(offer)));
    }
}
