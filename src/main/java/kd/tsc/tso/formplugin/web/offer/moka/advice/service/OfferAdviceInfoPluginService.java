/*
 * Finds the fields referenced by an offer letter template that would resolve to empty when the
 * letter is generated. verifyOfferLetter merges the notice data into the loaded offer and builds
 * the template parameter map from both objects. It adds salary values for salary type "2" and
 * extra parameters from the default letter template service. It then checks each template field
 * that also appears in the field pool against that map. The singleton holds no state, so one
 * instance serves all callers.
 */
package kd.tsc.tso.formplugin.web.offer.moka.advice.service;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.business.domain.offer.service.offerLetter.DefaultOfferLetterTemplateBizService;
import kd.tsc.tsrbd.business.domain.offer.service.helper.FieldPoolHelper;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferFieldsHelper;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferTemplateHelper;
import kd.tsc.tsrbd.business.domain.offer.service.modal.AbstractOfferLetterTemplateBizService;

/**
 * Offer通知信息的模板校验服务
 *
 */
public class OfferAdviceInfoPluginService {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile OfferAdviceInfoPluginService offerAdviceInfoPluginService;

    private OfferAdviceInfoPluginService() {
    }

    public static OfferAdviceInfoPluginService getInstance() {
        if (offerAdviceInfoPluginService == null) {
            synchronized (OfferAdviceInfoPluginService.class) {
                // The second check under the lock stops two threads that both saw null from
                // creating two instances.
                if (offerAdviceInfoPluginService == null) {
                    offerAdviceInfoPluginService = new OfferAdviceInfoPluginService();
                }
            }
        }
        return offerAdviceInfoPluginService;
    }

    /**
     * 校验offerletter模板，返回值为空的字段及其名称
     */
    public Map<String, String> verifyOfferLetter(DynamicObject noticeDy, Long offerId) {
        // Offer 模型模板
        long templateId = noticeDy.getLong("template.id");
        DynamicObject offerTemplate = new OfferTemplateHelper().getOfferTemplate(templateId);
        if(offerTemplate==null){
            // A template id that resolves to no template stops verification with a business
            // exception.
            throw new KDBizException("offerTemplate is null ");
        }
        String content = offerTemplate.getString("content_tag");
        DynamicObject offer = OfferServiceHelper.getInstance().getOfferById(offerId);
        // The offer is changed only in memory; the template content is set on it so the parameter
        // builders below can read it.
        offer.set("templatecontent_tag", content);
        HRDynamicObjectUtils.copy(noticeDy, offer); // offeLetter表的字段也要有
        //字段池字段映射
        Map<String, String> poolMap = Maps.newHashMapWithExpectedSize(16);
        // Fills poolMap with field key to display name pairs; only fields found here are checked
        // later.
        FieldPoolHelper.getFieldKeyMappingName(poolMap, "0");
        //获取参数
        Map<String, String> offerTemplateMap = OfferFieldsHelper.getOfferTemplateMap(Arrays.asList(offer,noticeDy));
        if ("2".equals(offer.getString("salarytype"))) {
            Map<String, String> salaryMap = OfferAttachmentService.getInstance().getSalaryMap(offer);
            offerTemplateMap.putAll(salaryMap);
        }
        //补充模板参数
        AbstractOfferLetterTemplateBizService offerLetterTemplateBizService = new DefaultOfferLetterTemplateBizService();
        // Adds further template parameters into the same map, so values set here can replace
        // earlier ones for the same key.
        offerLetterTemplateBizService.getOfferLetterTemplateParams(offerTemplateMap, new DynamicObject[]{offer, noticeDy});
        //获取模板中所有引用字段
        List<String> paramList = OfferFieldsHelper.getTemplateFields(content);
        // Sized to the number of referenced fields, the most entries it can end up holding.
        Map<String, String> emptyValueFieldMap = new HashMap<>(paramList.size());
        //遍历字段比对结果
        for (String tmpField : paramList) {
            // Template fields that are not in the field pool are skipped even if they have no
            // value.
            if (HRStringUtils.isNotEmpty(poolMap.getOrDefault(tmpField, null))) {
                final String value = offerTemplateMap.getOrDefault(tmpField, null);
                //字段值为空，或pperiodterm为0、prpemonthly为￥0
                if (HRStringUtils.isEmpty(value) || ("pperiodterm".equals(tmpField) && "0".equals(value))
                        || ("prpemonthly".equals(tmpField) && "\uffe50".equals(value))) {
                    // The reported value is the field's display name from the pool, so for example
                    // pperiodterm with value "0" is listed under its pool name.
                    emptyValueFieldMap.put(tmpField, poolMap.getOrDefault(tmpField, null));
                }
            }
        }
        // An empty map means every pooled field in the template has a value.
        return emptyValueFieldMap;
    }

}
