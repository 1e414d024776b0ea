/*
 * Adds the send date to the parameters used to fill an Offer Letter template.
 */
package kd.tsc.tso.business.domain.offer.service.offerLetter;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.tsc.tsrbd.business.domain.offer.service.modal.AbstractOfferLetterTemplateBizService;

/**
 * Offer Letter模板的补充参数
 */
public class DefaultOfferLetterTemplateBizService extends AbstractOfferLetterTemplateBizService {

    /**
     * 发送日期sendofferdate为当前时间，已有值时不覆盖
     */
    @Override
    public void getOfferLetterTemplateParams(Map<String, String> params, DynamicObject[] dataEntities) {
        // The current time is formatted for the sendtime field of tso_offerletter; putIfAbsent
        // keeps any sendofferdate already present in the map.
        params.putIfAbsent("sendofferdate", HRInteDateTimeUtil.formatDate("tso_offerletter", "sendtime", new Date()));
    }
}
