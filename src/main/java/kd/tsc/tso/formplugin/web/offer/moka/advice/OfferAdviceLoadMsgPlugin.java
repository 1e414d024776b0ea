/*
 * Builds two embedded message-configuration pages for an offer when the form is shown: one
 * addressed to the candidate and one to contact persons, each hosted in its own flex container.
 * afterBindData loads the offer and its letter. Each loader then fills a parameter map from the
 * offer template, the letter's recipient lists, the applicant and the current form's data entity.
 * It opens the page and records its page id in the parent view's page cache. The candidate loader
 * also fetches salary item currencies into an application cache before opening its page.
 */
package kd.tsc.tso.formplugin.web.offer.moka.advice;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tso.business.domain.offer.helper.OfferAdviceBizHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.advice.OfferTemplate;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tspr.business.domain.rpc.IHsbsRpcService;
import kd.tsc.tspr.business.domain.rpc.impl.HsbsRpcServiceImpl;
import kd.tsc.tspr.common.dto.request.hsbs.QuerySalaryAmountReqDTO;
import kd.tsc.tspr.common.dto.response.CommonRespDTO;
import kd.tsc.tspr.common.dto.response.hsbs.QuerySalaryAmountRespVal;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.fieldscm.CfgMsgFieldSchemeService;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.utils.TerracePhoneFormChangeUtil;

public class OfferAdviceLoadMsgPlugin extends HRDynamicFormBasePlugin {
    private static final Log log = LogFactory.getLog(OfferAdvicePlugin.class);
    /**
     * Scene id shared by both pages, so the candidate and contact-person messages are configured
     * under the same scene.
     */
    private final static String PUSH_OFFER_NOTICE_SCENE_ID = "1080";
    /**
     * Receiver type for the contact-person page; the candidate page uses CfgMsgRecvType.CANDIDATE
     * instead.
     */
    private static final String MSG_CONTACT_PERSON_RECEIVER_TYPE = "1011";

    @Override
    public void loadData(LoadDataEventArgs e) {
        super.loadData(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // The caller must pass "offerid" as a Long custom parameter naming an offer that
        // references an offer letter, because the letter id is read through that reference on the
        // next lines.
        Long offerId = parameter.getCustomParam("offerid");
        DynamicObject offer = OfferServiceHelper.getInstance().getOfferById(offerId);
        DynamicObject letter = OfferLetterServiceHelper.getInstance().queryOne(offer.getDynamicObject("offerletter").getLong("id"));
        // The candidate page is built first, so its salary currency lookup runs before the
        // contact-person page opens; each page stores its page id under a different cache key.
        loadMsgPage(offer, letter);
        this.loadContactPersonMsgPage(offer,letter);
    }

    private void loadContactPersonMsgPage(DynamicObject offer, DynamicObject letter){
        Map<String, Object> customParam = OfferTemplate.assembleSendMessageTemplate(offer);
        customParam.put("offerid", offer.getLong("id"));
        customParam.put("msgReceiverType", MSG_CONTACT_PERSON_RECEIVER_TYPE);
        // Ids from rcpersonopencr become the "mkuser" recipients and ids from rcpersonopensr the
        // "bccuser" recipients of the contact-person message.
        addOfferLetterInfo(customParam,letter
                , letter.getDynamicObjectCollection("rcpersonopencr").stream().map(dy->dy.getLong("fbasedataid.id")).collect(Collectors.toList())
                , letter.getDynamicObjectCollection("rcpersonopensr").stream().map(dy->dy.getLong("fbasedataid.id")).collect(Collectors.toList()));
        addOfferInfo(customParam,offer);
        // Runs after addOfferLetterInfo and rewrites lastreplytime, reportaddress, contact,
        // contactphone, verifycode and contactemail from this form's data entity, so those values
        // replace the ones taken from the letter.
        this.handleCustomParam(customParam);
        customParam.put("msgSceneType", PUSH_OFFER_NOTICE_SCENE_ID);
        FormShowParameter parameterForm = OfferAdviceBizHelper.getInContainerForm("tsrsc_cfgmsgintegrate", "rcpersonopenflex", customParam);
        // The child page opens with the same status as this form, for example view or edit.
        parameterForm.setStatus(this.getView().getFormShowParameter().getStatus());
        parameterForm.setSendToClient(true);
        this.getView().showForm(parameterForm);
        IPageCache cache = this.getView().getParentView().getPageCache();
        // Parent-side code can find the contact-person page later through this cache key.
        OfferAdviceBizHelper.putParentCache(cache, "CACHE_REPORT_CONTACT_PERSON_MSG_PAGE_ID", parameterForm.getPageId());
    }

    private void loadMsgPage(DynamicObject offer, DynamicObject letter) {
        Map<String, Object> customParam = OfferTemplate.assembleSendMessageTemplate(offer);
        customParam.put("offerid", offer.getLong("id"));
        customParam.put("msgReceiverType", CfgMsgRecvType.CANDIDATE.getBaseDataId());
        String sendType = OfferParamConfigService.getInstance().getOfferLetterSendType();
        customParam.put("sendtype", sendType);
        // Only when the configured send type is "2" is the letter id passed as the attachment
        // object id; for any other send type the key is absent.
        if (HRStringUtils.equals("2", sendType)) {
            customParam.put("offerattachobjid", letter.getString("id"));
        }
        customParam.put("msgSceneType", PUSH_OFFER_NOTICE_SCENE_ID);
        addOfferLetterInfo(customParam,letter
                , letter.getDynamicObjectCollection("candidatenoticecr").stream().map(dy->dy.getLong("fbasedataid.id")).collect(Collectors.toList())
                , letter.getDynamicObjectCollection("candidatenoticesr").stream().map(dy->dy.getLong("fbasedataid.id")).collect(Collectors.toList()));
        addOfferInfo(customParam,offer);
        this.handleCustomParam(customParam);
        // 获取薪酬项币种
        this.offerLetterHandle(offer);
        FormShowParameter parameter = OfferAdviceBizHelper.getInContainerForm("tsrsc_cfgmsgintegrate", "candidatenoticeflex", customParam);
        parameter.setStatus(this.getView().getFormShowParameter().getStatus());
        parameter.setSendToClient(true);
        this.getView().showForm(parameter);
        IPageCache cache = this.getView().getParentView().getPageCache();
        // Uses a different key from the contact-person page, so both page ids can be held in the
        // parent cache at once.
        OfferAdviceBizHelper.putParentCache(cache, "cache_msg_tpl_page_id", parameter.getPageId());
    }
    /**
     * 查询薪酬项币种并写入应用缓存
     * @param offer
     */
    private void offerLetterHandle(DynamicObject offer){
        String salaryType = offer.getString("salarytype");
        //薪酬类型为1时无需查询
        if("1".equals(salaryType)){
            return ;
        }
        // Application-level cache shared beyond this form; entries are keyed by salary standard
        // item id as a string, and a later call overwrites the currency stored under the same key.
        IAppCache iAppCache = AppCache.get("tsrbd_offertempreview");
        IHsbsRpcService service = new HsbsRpcServiceImpl();
        QuerySalaryAmountReqDTO dto = new QuerySalaryAmountReqDTO();
        dto.setOfferCode(offer.getString("number"));
        dto.setOfferId(offer.getLong("id"));
        dto.setFormId("tso_somk_offerbaseinfo");
        // Only the salary fields configured for message templates are requested, not every salary
        // item of the offer.
        dto.setSalaryIdList(CfgMsgFieldSchemeService.getInstance().getMsgTempFields("salary"));
        CommonRespDTO<List<QuerySalaryAmountRespVal>> respDTO =  service.querySalaryAmount(dto);
        log.info("OfferAdvicePlugin.offerLetterHandle.result");
        List<QuerySalaryAmountRespVal> resultValList = respDTO.getResult();
        // Each returned item is cached under its item id, for example item 123 is stored as "123"
        // with its currency.
        resultValList.forEach(val->iAppCache.put(String.valueOf(val.getSalaryStdItemId()),val.getCurrency()));
    }

    private void handleCustomParam(Map<String, Object> customParam) {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        Date lastReplyTime = dataEntity.getDate("lastreplytime");
        // Stays an empty string when no reply deadline is set, so the template receives a blank
        // value instead of null.
        String formatDate = "";
        if (Objects.nonNull(lastReplyTime)) {
            formatDate = HRInteDateTimeUtil.formatDate("tso_offerletter", "lastreplytime", lastReplyTime);
        }
        customParam.put("lastreplytime", formatDate);
        customParam.put("contactphone", dataEntity.get("contactphone"));
        DynamicObject contact = dataEntity.getDynamicObject("contact");
        // A missing contact or address is passed as "" rather than null.
        String contactName = Optional.ofNullable(contact)
                .map(dy -> dy.getString("name"))
                .orElse("");
        customParam.put("contact", contactName);
        customParam.put("verifycode", dataEntity.getString("verifycode"));
        DynamicObject address = dataEntity.getDynamicObject("reportaddress");
        String addressName = Optional.ofNullable(address)
                .map(dy -> dy.getString("name"))
                .orElse("");
        customParam.put("reportaddress", addressName);
        customParam.put("contactemail", dataEntity.getString("contactemail"));
    }

    private void addOfferInfo(Map<String, Object> customParam,DynamicObject offer){
        DynamicObject applicant = offer.getDynamicObject("applicant");
        // Both applicant keys are always present; they are "" when the offer has no applicant.
        if (HRObjectUtils.isEmpty(applicant)) {
            customParam.put("offercontact", "");
            customParam.put("offercontactphone", "");
        } else {
            customParam.put("offercontact", applicant.getString("name"));
            customParam.put("offercontactphone", TerracePhoneFormChangeUtil.getFormChangePhone(applicant.getString("phone")));
        }
        // The send date is the current time formatted with the letter's sendtime field format, not
        // a value stored on the offer.
        customParam.put("sendofferdate", HRInteDateTimeUtil.formatDate("tso_offerletter", "sendtime", new Date()));
        Date pemploymenttime = offer.getDate("pemploymenttime");
        // Unlike the other keys, pemploymenttime is left out of the map entirely when the offer
        // has no date.
        if (pemploymenttime != null) {
            // Formatted with the offer's own entity type name, so the offer's field format
            // applies.
            customParam.put("pemploymenttime", HRInteDateTimeUtil.formatDate(offer.getDataEntityType().getName(), "pemploymenttime", pemploymenttime));
        }
    }

    private void addOfferLetterInfo(Map<String, Object> customParam,DynamicObject letter,List<Long> crCollection,List<Long> srCollection){
        Date date = letter.getDate("lastreplytime");
        customParam.put("lastreplytime", date == null ? "" : HRInteDateTimeUtil.formatDate("tso_offerletter", "lastreplytime", date));
        DynamicObject reportAddress = letter.getDynamicObject("reportaddress");
        customParam.put("reportaddress", reportAddress == null ? "" : reportAddress.getString("name"));
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObject contact = dataEntity.getDynamicObject("contact");
        customParam.put("contact", contact == null ? "" : contact.getString("name"));
        String contactPhone = dataEntity.getString("contactphone");
        // Only contactphone is normalised to ""; verifycode and contactemail are passed as
        // returned and may be null.
        customParam.put("contactphone", contactPhone == null ? "" : contactPhone);
        customParam.put("verifycode", dataEntity.getString("verifycode"));
        customParam.put("contactemail", dataEntity.getString("contactemail"));
        customParam.put("mkuser", crCollection);
        customParam.put("bccuser", srCollection);
        // Boolean flag: true only when the letter status id equals the PRE_SEND code.
        customParam.put("letterstatus", OfferLetterStatus.PRE_SEND.getCode().longValue() == letter.getDynamicObject("letterstatus").getLong("id"));
    }

}
