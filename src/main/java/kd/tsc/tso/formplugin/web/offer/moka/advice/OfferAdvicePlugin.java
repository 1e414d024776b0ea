/*
 * Prepares and sends an offer letter notice from a form. Before binding, it loads the offer and
 * its letter into the model. While the user edits, it keeps the contact details, verification
 * code, reply deadline and expand/collapse sections in step. Before an operation runs, it checks
 * the deadline, checks the template fields, regenerates attachments and runs "sendmessage" on the
 * two message views. State is shared through the parent view's page cache (the verification code,
 * login type, send type and the page ids of both message views), this page's "checkLastReplyTime"
 * flag, and the "offerattach" application cache keyed by letter id. beforeBindData must run first,
 * because it writes the verification code that every later code read depends on.
 */
package kd.tsc.tso.formplugin.web.offer.moka.advice;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tso.business.domain.offer.helper.OfferAdviceBizHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferAttachmentHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferContHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSendMultiLangConstants;
import kd.tsc.tso.formplugin.web.offer.moka.advice.service.OfferAdviceInfoPluginService;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferTemplateHelper;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbd.common.utils.TerracePhoneFormChangeUtil;
import kd.tsc.tsrbs.business.domain.common.service.ControlledDataCommonHelper;

/**
 * @Description OfferLetter发送界面
 */
public class OfferAdvicePlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {
    private static final Log log = LogFactory.getLog(OfferAdvicePlugin.class);
    private IAppCache iAppCache;
    private static final String PAGE_CACHE_CUSTOMPARAM = "customParam";
    /**
     * Attachment panel key for the letter's files on the "tso_offerletter" entity. Every
     * attachment lookup in this class pairs it with the letter id.
     */
    private static final String OFFERLETTER_ATTACHMENTKEY = "attachmentpanel_offerletter";

    /**
     * 注册事件/事件监听类
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The preview label and the code and section toggle buttons send their clicks to click().
        // The template field sends its selector opening to beforeF7Select so the offered list can
        // be filtered.
        Label preview = this.getControl("previewtemplate");
        preview.addClickListener(this);
        BasedataEdit template = this.getView().getControl("template");
        template.addBeforeF7SelectListener(this);
        this.addClickListeners("showverifycode", "hideverifycode");
        //候选人通知展开收起
        this.addClickListeners("candidatenoticeon", "candidatenoticeup");
        //报到联系人短信展开收起
        this.addClickListeners("rcpersonon", "rcpersonup");
    }

    /**
     * Handles each field change in a fixed order: contact details, the immediate-send and
     * candidate-check links, attachment regeneration on a template change, section visibility,
     * caching the model into both message views, and refreshing content on a deadline or address
     * change. The visibility and caching steps run on every change, whatever the field.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        // 获取model
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        if ("contact".equals(propertyName)) {
            //是否赋值联系人
            DynamicObject contact = dataEntity.getDynamicObject("contact");
            if (Objects.nonNull(contact)) {
                // The phone passes through the platform phone converter before display. Clearing
                // the contact also clears both derived fields, so details from a removed contact
                // are not kept.
                String phone = TerracePhoneFormChangeUtil.getFormChangePhone(contact.getString("phone"));
                this.getModel().setValue("contactphone", phone);
                this.getModel().setValue("contactemail", contact.getString("email"));
            } else {
                this.getModel().setValue("contactphone", null);
                this.getModel().setValue("contactemail", null);
            }
        }
        if ("isgtannex".equalsIgnoreCase(propertyName)) {
            //若【立即发送Offer 】未勾选，【候选人信息校验】默认不需要勾选，且不可用，修改赋值为false
            if (!dataEntity.getBoolean("isgtannex")) {
                this.getModel().setValue("isepannex", Boolean.FALSE);
                this.getView().setEnable(Boolean.FALSE, new String[]{"isepannex"});
            } else {
                this.getView().setEnable(Boolean.TRUE, new String[]{"isepannex"});
            }
        }
        if ("isepannex".equalsIgnoreCase(propertyName)) {
            // Ticked shows the masked code. Unticked hides and blanks the field only when the
            // login type is "2"; any other login type still shows the masked code.
            if (dataEntity.getBoolean("isepannex")) {
                // "候选人信息校验"已勾选，显示【验证码】，并默认设置动态密码，即身份证号脱敏
                dataEntity.set("verifycode", getDesensitizeVerifyCode());
                this.getView().setVisible(Boolean.TRUE,new String[]{"verifycode"});
            } else {
                String loginType = dataEntity.getString("logintype");
                if ("2".equals(loginType)) {
                    this.getView().setVisible(Boolean.FALSE,new String[]{"verifycode"});
                    dataEntity.set("verifycode", "");
                } else {
                    this.getView().setVisible(Boolean.TRUE,new String[]{"verifycode"});
                    dataEntity.set("verifycode", getDesensitizeVerifyCode());
                }
            }
        }

        // Only under send type "2" does a template change touch attachments. Clearing the template
        // empties this letter's cache entry and removes old data. Choosing a template runs the
        // send helper and caches the fresh attachment list.
        String sendType = OfferParamConfigService.getInstance().getOfferLetterSendType();
        if ("2".equals(sendType) && "template".equals(propertyName)) {
            DynamicObject template = this.getModel().getDataEntity(true).getDynamicObject("template");
            IAppCache appCache = AppCache.get("offerattach");
            if (HRObjectUtils.isEmpty(template)) {
                // The cache key is the letter id as a string, while the delete call casts the same
                // model value to Long, so "letterid" must hold a Long here.
                appCache.put(dataEntity.getString("letterid"), null);
                OfferAttachmentHelper.getInstance().deleteOldDataIfExist((Long) this.getModel().getValue("letterid"));
            } else {
                log.info("OfferAdvicePlugin.propertyChanged.sendOfferAdvice begin");

                // The helper gets the unmasked code from the parent cache. Attachments are read
                // only after it returns, so the cached list is taken after the helper has run.
                OfferAdviceBizHelper.mokaSendOfferAdvice(dataEntity, getVerifyCode());
                List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("tso_offerletter", dataEntity.getLong("letterid"), OFFERLETTER_ATTACHMENTKEY);
                appCache.put(dataEntity.getString("letterid"), attachments);

                log.info("OfferAdvicePlugin attachments info: {}", attachments);
            }
        }
        // Re-applies the layout from the model's current flags, so any section collapsed or
        // expanded by a toggle click snaps back to its flag on the next edit.
        this.showOrHideMsg(this.getModel().getDataEntity());
        // 以下逻辑为:在操作这个界面的消息模板界面时,消息模板界面需要用当前界面模型的数据,操作后,消息模板界面会关闭,但这个必须的数据还没传入消息模板界面
        // 所以在修改模型数据时(比如inited状态), 提前放入消息模板界面中缓存
        IFormView msgFormView = getCandidateMsgFormView();
        // Each message view is looked up again from its page id in the parent cache, so the views
        // receive the latest model data after every edit.
        OfferAdviceBizHelper.cacheMsgFormShowParameter(msgFormView, dataEntity);
        IFormView reportContactPersonMsgFormView = getReportContactPersonMsgFormView();
        OfferAdviceBizHelper.cacheMsgFormShowParameter(reportContactPersonMsgFormView, dataEntity);
        log.info("OfferAdvicePlugin.propertyChanged iAppCache {}",iAppCache);
        // 发送内容-时间 字段修改时，立即更新promt_content
        if ("lastreplytime".equals(propertyName)
                || "reportaddress".equals(propertyName)) {
            // A change to the deadline or report address reruns the send helper so the prepared
            // content picks up the new value.
            OfferAdviceBizHelper.mokaSendOfferAdvice(dataEntity, getVerifyCode());
        }


    }

    /**
     * 根据 发送作用的勾选情况  处理展开/收起 按钮
     *
     * @param dynamicObject
     */
    private void showOrHideMsg(DynamicObject dynamicObject) {
        // Reads the flags from the object passed in, which is the letter during beforeBindData and
        // the model afterwards, and writes them back to the model as "1" or "0". A ticked flag
        // shows the section body and collapse button and hides the expand button. An unticked flag
        // hides all three, so the section cannot be expanded until it is ticked.
        boolean candidatenoticeopen = dynamicObject.getBoolean("candidatenoticeopen");
        if (candidatenoticeopen) {
            this.getModel().setValue("candidatenoticeopen", "1");
            this.getView().setVisible(Boolean.TRUE, new String[]{"candidatenoticeflex", "candidatenoticeupflex"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"candidatenoticeonflex"});
        } else {
            this.getModel().setValue("candidatenoticeopen", "0");
            this.getView().setVisible(Boolean.FALSE, new String[]{"candidatenoticeflex", "candidatenoticeupflex", "candidatenoticeonflex"});
        }
        boolean rcpersonopen = dynamicObject.getBoolean("rcpersonopen");
        if (rcpersonopen) {
            this.getModel().setValue("rcpersonopen", "1");
            this.getView().setVisible(Boolean.TRUE, new String[]{"rcpersonopenflex", "rcpersonupflex"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"rcpersononflex"});
        } else {
            this.getModel().setValue("rcpersonopen", "0");
            this.getView().setVisible(Boolean.FALSE, new String[]{"rcpersonopenflex", "rcpersonupflex","rcpersononflex"});
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();

        String key = control.getKey();
        // Preview needs a template. The offer id comes from the form's open parameters, not from
        // the model.
        if ("previewtemplate".equals(key)) {
            DynamicObject offer = this.getModel().getDataEntity(true);
            DynamicObject template = offer.getDynamicObject("template");
            if (null != template) {
                FormShowParameter parameter = this.getView().getFormShowParameter();
                Long offerId = parameter.getCustomParam("offerid");
                this.previewOfferTemplate(offerId, template);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择Offer Letter模板。", "OfferBasicInfoEdit_0", "tsc-tso-formplugin"));
            }
        } else if ("showverifycode".equals(key)) {
            // "showverifycode" puts the masked form back, and "hideverifycode" shows the plain
            // code from the parent cache, with the two buttons swapping visibility. The value is
            // set on the data entity directly, so the field is refreshed explicitly.
            this.getModel().getDataEntity().set("verifycode", this.getDesensitizeVerifyCode());
            this.getView().setVisible(Boolean.FALSE,new String[]{"showverifycode"});
            this.getView().setVisible(Boolean.TRUE,new String[]{"hideverifycode"});
            this.getView().updateView("verifycode");

        } else if ("hideverifycode".equals(key)) {
            this.getModel().getDataEntity().set("verifycode", this.getVerifyCode());
            this.getView().setVisible(Boolean.FALSE,new String[]{"hideverifycode"});
            this.getView().setVisible(Boolean.TRUE,new String[]{"showverifycode"});
            this.getView().updateView("verifycode");

        }
        // Runs for every click; keys other than the four section toggles return early inside.
        this.clickMsgExpandOrRetract(key);
    }

    private void clickMsgExpandOrRetract(String key) {
        // Toggles change only visibility, never the model flags. For example, with
        // "candidatenoticeopen" ticked, clicking "candidatenoticeup" hides the body, but editing
        // any field afterwards runs showOrHideMsg and shows it again.
        List<String> keyList = Arrays.asList("candidatenoticeon", "candidatenoticeup", "rcpersonon", "rcpersonup");
        if (!keyList.contains(key)) {
            return;
        }
        switch (key) {
            case "candidatenoticeon":
                this.getView().setVisible(Boolean.FALSE, new String[]{"candidatenoticeonflex"});
                this.getView().setVisible(Boolean.TRUE, new String[]{"candidatenoticeupflex", "candidatenoticeflex"});
                break;
            case "candidatenoticeup":
                this.getView().setVisible(Boolean.TRUE, new String[]{"candidatenoticeonflex"});
                this.getView().setVisible(Boolean.FALSE, new String[]{"candidatenoticeupflex", "candidatenoticeflex"});
                break;
            case "rcpersonon":
                this.getView().setVisible(Boolean.FALSE, new String[]{"rcpersononflex"});
                this.getView().setVisible(Boolean.TRUE, new String[]{"rcpersonupflex", "rcpersonopenflex"});
                break;
            case "rcpersonup":
                this.getView().setVisible(Boolean.TRUE, new String[]{"rcpersononflex"});
                this.getView().setVisible(Boolean.FALSE, new String[]{"rcpersonupflex", "rcpersonopenflex"});
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // With a parent view, the send type comes from the parent page cache that beforeBindData
        // filled; without one, it is read from configuration.
        String sendType = this.getView().getParentView() == null ? OfferParamConfigService.getInstance().getOfferLetterSendType() : this.getView().getParentView().getPageCache().get("sendtype");

        FormShowParameter parameter = this.getView().getFormShowParameter();
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // Under send type "2", the login type is hidden and both annex options are locked at their
        // bound values. If a template is already chosen on opening, attachments are generated and
        // cached under the letter id, as on a template change.
        if (HRStringUtils.equals("2", sendType)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"logintype"});
            this.getView().setEnable(Boolean.FALSE, new String[]{"isgtannex", "isepannex"});
            if (Objects.nonNull(this.getModel().getValue("template"))) {
                Long offerId = parameter.getCustomParam("offerid");
                DynamicObject offer = OfferServiceHelper.getInstance().getOfferById(offerId);
                // Offer and letter are queried again from the open parameter rather than taken
                // from the model's "letterid".
                DynamicObject letter = OfferLetterServiceHelper.getInstance().queryOne(offer.getDynamicObject("offerletter").getLong("id"));
                OfferAdviceBizHelper.mokaSendOfferAdvice(dataEntity, getVerifyCode());
                List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("tso_offerletter", letter.getLong("id"), OFFERLETTER_ATTACHMENTKEY);
                log.info("OfferAdvicePlugin.afterBindData.letter.letterId:{}, attachments：{}", letter.getString("id"), attachments);
                IAppCache appCache = AppCache.get("offerattach");
                appCache.put(letter.getString("id"), attachments);
            }
        }

    }

    @Override
    public void beforeBindData(EventObject e) {
        // Builds the model before display. It fetches the offer by the "offerid" open parameter
        // and its linked letter, creates the verification code, then copies offer, letter and
        // contact data into the model. The parent page cache is read here without a null check, so
        // this method needs a parent view.
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Long offerId = parameter.getCustomParam("offerid");
        DynamicObject offer = OfferServiceHelper.getInstance().getOfferById(offerId);
        DynamicObject letter = OfferLetterServiceHelper.getInstance().queryOne(offer.getDynamicObject("offerletter").getLong("id"));
        IPageCache cache = this.getView().getParentView().getPageCache();
        this.getView().setVisible(Boolean.FALSE,new String[]{"showverifycode"});
        // The code must be in the parent cache before getDesensitizeVerifyCode below, which reads
        // it back from there.
        String verifyCode = OfferAdviceBizHelper.addVerifyCode(letter);
        OfferAdviceBizHelper.putParentCache(cache, "verifycode", verifyCode);
        // 默认勾选候选人信息校验
        this.getModel().setValue("isepannex", Boolean.TRUE);
        // The masked code is placed on the letter, so the letter copy below can carry it into the
        // model.
        letter.set("verifycode", getDesensitizeVerifyCode());
        // 配置最晚回复日期
        this.setLastReplyTimeRange(offer);
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // 基础信息填充
        HRDynamicObjectUtils.copy(offer, dataEntity);
        HRDynamicObjectUtils.copy(letter, dataEntity);
        // 获取联系人 tso_offercont
        DynamicObject connect = OfferContHelper.getConnect(letter.getLong("id"));
        // The contact record is optional. Without one, the contact fields keep whatever the offer
        // and letter copies left.
        Optional.ofNullable(connect).ifPresent(conn -> HRDynamicObjectUtils.copy(connect, dataEntity));
        // The login type and the send type are read from configuration once and kept in the parent
        // cache. Later loads under the same parent reuse them.
        if (this.getView().getParentView() != null && HRStringUtils.isEmpty(this.getView().getParentView().getPageCache().get("loginType"))) {
            this.getView().getParentView().getPageCache().put("loginType", OfferParamConfigService.getInstance().getLoginType());
            this.getView().getParentView().getPageCache().put("sendtype", OfferParamConfigService.getInstance().getOfferLetterSendType());
        }
        // Without a parent view, the login type is read from configuration on each load.
        String loginType = this.getView().getParentView() == null ? OfferParamConfigService.getInstance().getLoginType() : this.getView().getParentView().getPageCache().get("loginType");
        dataEntity.set("logintype",loginType);
        // Same rule as in propertyChanged: login type "2" with the candidate check off hides and
        // blanks the code field.
        if(HRStringUtils.equals(loginType,"2") && !dataEntity.getBoolean("isepannex")){
            this.getView().setVisible(Boolean.FALSE,new String[]{"verifycode"});
            dataEntity.set("verifycode","");
        }
        // Falls back to the configured default only when neither setLastReplyTimeRange nor the
        // copies supplied a deadline.
        if(dataEntity.get("lastreplytime") == null){
            int lastReplyTimeConfig = OfferParamConfigService.getInstance().getLastReplyTimeConfig();
            dataEntity.set("lastreplytime",DateUtils.afterNowDateTime(lastReplyTimeConfig));
        }
        // Setting the ids after the copies means these values win over any same-named fields
        // copied in. Later handlers read "offerid" and "letterid" from the model.
        dataEntity.set("offerid",offer.getLong("id"));
        dataEntity.set("letterid",letter.getLong("id"));
        //展开还是收起
        this.showOrHideMsg(letter);
        // Marks the model unchanged, so the values filled in during loading do not count as user
        // edits.
        getModel().setDataChanged(false);
    }

    /**
     * If the letter's deadline is still in the future, it is shown and locked, and the flag is set
     * to "0" so no send check runs. Otherwise the picker runs from 00:00:00 on the day after the
     * user's current date to 23:59:59 on that date plus the configured days, and the flag is set
     * to "1". Example: config 7, today the 10th, range is the 11th 00:00:00 to the 17th 23:59:59.
     */
    private void setLastReplyTimeRange(DynamicObject offer) {
        DateTimeEdit dateTimeEdit = this.getControl("lastreplytime");
        DynamicObject letter = offer.getDynamicObject("offerletter");
        Date lastTime = letter.getDate("lastreplytime");
        if (lastTime != null && HRDateTimeUtils.getNowDateTime().getTime() <= lastTime.getTime()) {
            if (HRDateTimeUtils.getNowDateTime().getTime() <= lastTime.getTime()) {
                this.getModel().setValue("lastreplytime", lastTime);
                this.getView().setEnable(Boolean.FALSE,new String[]{"lastreplytime"});
                this.getPageCache().put("checkLastReplyTime","0");
            }
            return;
        }
        int lastReplyTimeConfig = OfferParamConfigService.getInstance().getLastReplyTimeConfig();
        dateTimeEdit.setMaxDate(DateUtils.editDate(HRDateTimeUtils.addDays(lastReplyTimeConfig, HRDateTimeUtils.curUserDateBos(TSCRequestContext.getUserId())), 23, 59, 59));
        getPageCache().put("checkLastReplyTime","1");
        // 设置最小时间为当前日期的第二天
        dateTimeEdit.setMinDate(DateUtils.editDate(HRDateTimeUtils.getNextDay(HRDateTimeUtils.curUserDateBos(TSCRequestContext.getUserId())), 0, 0, 0));
    }

    /**
     * Runs before any operation on this form without checking which one. Both section flags are
     * read on entry. Steps: deadline check, then template field check and attachment regeneration
     * when immediate sending is ticked, then "sendmessage" on each ticked message view. Any
     * exception sets cancel and is rethrown as a business exception carrying the send-failure
     * message.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        boolean candidateNoticeOpen = this.getModel().getDataEntity().getBoolean("candidatenoticeopen");
        boolean rcPersonOpen = this.getModel().getDataEntity().getBoolean("rcpersonopen");
        // 处理短信模板参数
        try {
            // 最晚回复校验
            if (verifyLastReplyTime(args)) return;
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            IPageCache cache = this.getView().getParentView().getPageCache();
            //判断是否有附件，立即发送offer，需要发送offer的附加
            if (dataEntity.getBoolean("isgtannex")) {
                // 模板中有值为空的字段时不发送，提示这些字段
                Map<String, String> emptyFields = dataEntity.getDynamicObject("template") == null ? new HashMap<>()
                        : OfferAdviceInfoPluginService.getInstance().verifyOfferLetter(dataEntity, dataEntity.getLong("offerid"));
                // With no template, the map is empty and the check passes. Otherwise each missing
                // field's label is joined with "、" into the cancel message and nothing is sent.
                if (!emptyFields.isEmpty()) {
                    args.setCancel(true);
                    args.setCancelMessage(MessageFormat.format(OfferSendMultiLangConstants.letterFieldsEmpty(), String.join("、", emptyFields.values())));
                    return;
                }
                log.info("OfferAdvicePlugin.beforeDoOperation.sendOfferAdvice begin");
                // Same sequence as a template change: run the send helper, then cache the
                // attachment list under the letter id string.
                OfferAdviceBizHelper.mokaSendOfferAdvice(dataEntity, getVerifyCode());
                List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("tso_offerletter", dataEntity.getLong("letterid"), OFFERLETTER_ATTACHMENTKEY);
                log.info("OfferAdvicePlugin.beforeDoOperation.attachments：{}", attachments);
                IAppCache appCache = AppCache.get("offerattach");
                appCache.put(dataEntity.getString("letterid"), attachments);
                log.info("OfferAdvicePlugin.beforeDoOperation.letterid：{}", dataEntity.getString("letterid"));
            }
            OperationResult operationResult = null;
            if (candidateNoticeOpen) {
                // The candidate message view is found through its page id in the parent cache. The
                // plain code and a send time formatted for the "sendtime" field of
                // "tso_offerletter" go into its custom parameters before its own "sendmessage"
                // runs.
                String msgPageId = OfferAdviceBizHelper.getParentCache(cache, "cache_msg_tpl_page_id");
                IFormView formView = OfferAdviceBizHelper.getFormViewByCacheKey(msgPageId);
                Map<String, Object> customParams = formView.getFormShowParameter().getCustomParams();
                customParams.put("verifycode", getVerifyCode());
                customParams.put("sendofferdate", HRInteDateTimeUtil.formatDate("tso_offerletter", "sendtime", new Date()));
                // 调用操作 发送消息
                operationResult = formView.invokeOperation("sendmessage");
                log.info("OfferAdvicePlugin.beforeDoOperation operationResult : {}", operationResult);
            }
            OperationResult reportContactPersonMsgOperationResult = null;
            if(rcPersonOpen){
                // Same steps for the report contact view, which also receives this model's contact
                // email and phone.
                String reportContactPersonMsgPageId = OfferAdviceBizHelper.getParentCache(cache, "CACHE_REPORT_CONTACT_PERSON_MSG_PAGE_ID");
                IFormView reportContactPersonMsgFormView = OfferAdviceBizHelper.getFormViewByCacheKey(reportContactPersonMsgPageId);
                Map<String, Object> reportContactPersonMsgCustomParams = reportContactPersonMsgFormView.getFormShowParameter().getCustomParams();
                reportContactPersonMsgCustomParams.put("verifycode", getVerifyCode());
                reportContactPersonMsgCustomParams.put("sendofferdate", HRInteDateTimeUtil.formatDate("tso_offerletter", "sendtime", new Date()));
                //在发送消息模板界面中，模板有个非模型的email和phone字段，需要 写进参数中，然后每发送一次，通过是否为null的条件判断是否保存。 为null时，不保存整个model
                reportContactPersonMsgCustomParams.put("email",this.getModel().getValue("contactemail"));
                reportContactPersonMsgCustomParams.put("phone",this.getModel().getValue("contactphone"));
                // 调用操作 发送消息
                reportContactPersonMsgOperationResult = reportContactPersonMsgFormView.invokeOperation("sendmessage");
                log.info("OfferAdvicePlugin.beforeDoOperation reportContactPersonMsgOperationResult : {}", reportContactPersonMsgOperationResult);
            }
            // Cancels only in three cases: both sends ran and both failed, only the candidate send
            // ran and failed, or only the contact send ran and failed. For example, if both ran
            // and only the candidate send failed, the operation continues.
            boolean checkInvokeResult = operationResult != null && !operationResult.isSuccess()
                    && reportContactPersonMsgOperationResult != null && !reportContactPersonMsgOperationResult.isSuccess();
            boolean operationResultError = operationResult != null && !operationResult.isSuccess()
                    && reportContactPersonMsgOperationResult == null;
            boolean reportContactPersonMsgOperationResultError = reportContactPersonMsgOperationResult != null && !reportContactPersonMsgOperationResult.isSuccess()
                    && operationResult == null;
            if (checkInvokeResult || operationResultError || reportContactPersonMsgOperationResultError) {
                log.warn("OfferAdvicePlugin.beforeDoOperation.sendMessage.fail");
                args.setCancelMessage(OfferSendMultiLangConstants.sendOfferFail());
                args.setCancel(true);
            }
        } catch (Exception e) {
            // Cancel is set before throwing. The caught exception is logged and passed as the
            // error's argument.
            args.setCancel(true);
            ErrorCode errorCode = new ErrorCode("OfferAdvicePlugin", OfferSendMultiLangConstants.sendOfferFail());
            log.error("OfferAdvicePlugin.beforeDoOperation:", e);
            throw new KDBizException(errorCode, new Object[]{e});
        }
    }

    /**
     * 发送按钮之前  验证最晚回复时间
     *
     * @param args
     * @return
     */
    private boolean verifyLastReplyTime(BeforeDoOperationEventArgs args) {
        // Returns true only after cancelling. The check applies only when setLastReplyTimeRange
        // left the flag at "1".
        if(!needCheckLastReplyTime()){
            return false;
        }
        Date lastReplyTime = this.getModel().getDataEntity(true).getDate("lastreplytime");
        int lastReplyTimeConfig = OfferParamConfigService.getInstance().getLastReplyTimeConfig();
        // 最晚回复时间不能大于最晚回复期限
        Date maxLastReplyTime = DateUtils.afterNowDateTime(lastReplyTimeConfig);
        if (lastReplyTime.after(maxLastReplyTime)) {
            // Each failure refreshes the field on the client and then cancels with its own
            // message.
            this.getView().updateView("lastreplytime");
            args.setCancel(true);
            args.setCancelMessage(ResManager.loadKDString("最晚回复Offer Letter日期不能大于{参数配置的最晚回复期限}，请重新选择。", "OfferAdvicePlugin_0", "tsc-tso-formplugin"));
            return true;
        }
        Date date = new Date();
        // A deadline earlier than the current moment is rejected even if it falls on the allowed
        // first day.
        if (date.after(lastReplyTime)) {
            this.getView().updateView("lastreplytime");
            args.setCancel(true);
            args.setCancelMessage(ResManager.loadKDString("最晚回复Offer Letter日期不能小于当前日期，请重新选择。", "OfferAdvicePlugin_1", "tsc-tso-formplugin"));
            return true;
        }
        return false;
    }

    /**
     * 预览Offer模板
     *
     * @param offerId  Offer主键
     * @param template Offer模板基础资料
     */
    private void previewOfferTemplate(Long offerId, DynamicObject template) {
        // Loads the offer, puts the template's tagged content on it under "templatecontent_tag",
        // then passes the form's current model and the offer to the copy helper before building
        // the letter, so the preview draws on the form's data.
        DynamicObject offer = OfferServiceHelper.getInstance().getOfferById(offerId);
        // 获取模板内容复制到offer弹框
        OfferTemplateHelper helper = new OfferTemplateHelper();
        DynamicObject offerTemplate = helper.getOfferTemplate(template.getLong("id"));
        String templateContent = offerTemplate.getString("content_tag");
        log.info("previewOfferTemplate templateContent: {}", templateContent);
        offer.set("templatecontent_tag", templateContent);

        // 候选人反馈信息
        DynamicObject entity = this.getModel().getDataEntity(true);
        HRDynamicObjectUtils.copy(entity, offer);
        // 展示Offer Letter内容
        this.showLetter(entity, offer);
    }

    /**
     * Salary type "2" builds the content from the offer's salary map; every other type uses the
     * overload with false. The content is stored in the "tso_offerletterinfo" application cache
     * under "richtexteditorap". Two client actions are then queued in this order: set the slide
     * form id, then show it.
     */
    private void showLetter(DynamicObject entity, DynamicObject offer) {
        String content;
        String salaryType = offer.getString("salarytype");
        if ("2".equals(salaryType)) {
            Map<String, String> salaryMap = OfferAttachmentService.getInstance().getSalaryMap(offer);
            //  生成offerletter 内容
            content = OfferAttachmentService.getInstance().generateLetterContent(salaryMap, new DynamicObject[]{offer, entity});
        } else {
            content = OfferAttachmentService.getInstance().generateLetterContent(Boolean.FALSE, new DynamicObject[]{offer, entity});
        }
        // 缓存
        IAppCache iAppCache = AppCache.get("tso_offerletterinfo");
        iAppCache.put("richtexteditorap", content);
        // 展现富文本
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        // One map carries the form id for both client actions.
        Map<String, Object> map = new HashMap<>(16);
        map.put("formId", "tso_offerletterinfo");
        proxy.addAction("setSlideBillFormId", map);
        proxy.addAction("showSlideBill", map);
    }

    /**
     * 获取候选人消息界面的model
     *
     * @return
     */
    private IFormView getCandidateMsgFormView() {
        // Reads the candidate message view's page id from the parent cache under
        // "cache_msg_tpl_page_id", the same key beforeDoOperation uses.
        IPageCache cache = this.getView().getParentView().getPageCache();
        String pageId = OfferAdviceBizHelper.getParentCache(cache, "cache_msg_tpl_page_id");
        return OfferAdviceBizHelper.getFormViewByCacheKey(pageId);
    }

    /**
     * 获取报到联系人消息界面的model
     *
     * @return
     */
    private IFormView getReportContactPersonMsgFormView() {
        // Reads the report contact message view's page id from the parent cache under
        // "CACHE_REPORT_CONTACT_PERSON_MSG_PAGE_ID", the same key beforeDoOperation uses.
        IPageCache cache = this.getView().getParentView().getPageCache();
        String pageId = OfferAdviceBizHelper.getParentCache(cache, "CACHE_REPORT_CONTACT_PERSON_MSG_PAGE_ID");
        return OfferAdviceBizHelper.getFormViewByCacheKey(pageId);
    }

    /**
     * 获取脱敏后的动态验证码
     *
     * @return
     */
    private String getDesensitizeVerifyCode() {
        // Keeps the first and last characters and turns every non-whitespace character between
        // them into "*"; whitespace stays. Example: "A12345Z" gives "A*****Z", and "AB" stays
        // "AB". A one-character code makes substring(1, 0) throw, so the code needs at least two
        // characters.
        IPageCache cache = this.getView().getParentView().getPageCache();
        String verifyCode = OfferAdviceBizHelper.getParentCache(cache, "verifycode");
        String desensitizeContent = verifyCode.substring(1, verifyCode.length() - 1).replaceAll("\\S", "*");
        return verifyCode.charAt(0) + desensitizeContent + verifyCode.charAt(verifyCode.length() - 1);
    }

    /**
     * 获取验证码
     *
     * @return
     */
    private String getVerifyCode() {
        // Returns the unmasked code that beforeBindData stored. Only this form is passed on for
        // sending.
        IPageCache cache = this.getView().getParentView().getPageCache();
        return OfferAdviceBizHelper.getParentCache(cache, "verifycode");
    }

    /**
     * 是否需要校验最晚回复时间
     * true:需要
     * false;不需要
     *
     * @return
     */
    private boolean needCheckLastReplyTime() {
        // Only the value "1" turns the check on. "0" from a locked deadline, or a missing flag,
        // turns it off.
        String checkLastReplyTime = getPageCache().get("checkLastReplyTime");
        return HRStringUtils.isNotEmpty(checkLastReplyTime) && HRStringUtils.equals(checkLastReplyTime,"1");
    }

    /**
     * Limits the template list to: the offer's salary type; its recruitment type when set; its
     * scene or templates with no scene; and the enable and pass status filters for the offer's
     * business unit on "tsrbd_offertemplate". The offer id comes from the model. If no offer is
     * found, the list opens unfiltered.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        if (HRStringUtils.equals("template", fieldKey)) {
            long offerId = this.getModel().getDataEntity(true).getLong("offerid");
            DynamicObject offerDy = OfferServiceHelper.getInstance().getOfferById(offerId);
            // Offer实体为空直接返回
            if (HRObjectUtils.isEmpty(offerDy)) {
                return;
            }
            List<QFilter> customFilters = new ArrayList<>();
            //增加根据薪酬类型过滤
            QFilter filter = new QFilter("salarydettype", "=", offerDy.getString("salarytype"));
            customFilters.add(filter);

            // 根据招聘类型过滤
            DynamicObject recruitType = offerDy.getDynamicObject("recrutyp");
            if (HRObjectUtils.isEmpty(recruitType)) {
                // 招聘类型为空，则不过滤招聘类型
            } else {
                customFilters.add(new QFilter("recrutyp", "=", recruitType.getLong("id")));
            }
            // 根据招聘渠道过滤
            DynamicObject recruScene = offerDy.getDynamicObject("recruscene");
            if (Objects.nonNull(recruScene)) {
                QFilter recruSceneFilter = new QFilter("mulrecruscene.fbasedataid", "=", recruScene.getLong("id"));
                // The "is null" branch lets templates without any scene match every offer. The or
                // stays inside this single filter, so the other conditions still apply.
                recruSceneFilter.or(new QFilter("mulrecruscene.fbasedataid", "is null", null));
                customFilters.add(recruSceneFilter);
            }
            // 适用按组织授权
            long orgId = offerDy.getDynamicObject("busunit").getLong("id");

            List<QFilter> useOrgFilters = ControlledDataCommonHelper.getEnableAndPassStatusQFilter(
                    "tsrbd", "tsrbd_offertemplate", orgId);
            customFilters.addAll(useOrgFilters);
            ListFilterParameter lfp = new ListFilterParameter();
            lfp.setQFilters(customFilters);

            ListShowParameter parameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            parameter.setListFilterParameter(lfp);
        }
    }
}
