/*
 * Lets the user record one reply that applies to all the offers passed in through the
 * "pass_offers" custom parameter, and hands it back to the parent view. When the form is created,
 * the real reply date is limited to the range from the first offer's letter send date to the end
 * of the current user's day. A reply result of "2" makes the reject reason required: the field is
 * marked mandatory, and beforeDoOperation cancels any operation that has no reason. After a
 * successful "save", a "2" result asks for confirmation first, while any other result returns an
 * OfferLetterReplaceReplyBO and closes the form at once.
 */
package kd.tsc.tso.formplugin.web.offer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.moka.offer.validator.OfferSecondValidatorFactory;
import kd.tsc.tso.business.domain.moka.offer.validator.SecondValidatorInterface;
import kd.tsc.tso.business.domain.offer.bo.oprecord.OfferLetterReplaceReplyBO;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class OfferReplaceReplyPlugin extends AbstractOfferDynamicFramePlugin implements BeforeF7SelectListener {

    protected static Log logger = LogFactory.getLog(OfferReplaceReplyPlugin.class);

    private static final String REPLY_RESULT = "replyresult";//回复结果
    private static final String REJECT_REASON = "rejectreason";//拒绝原因
    private static final String OTHER_REASON_DESC = "otherreasondesc";//拒绝原因--其它描述
    private static final String REAL_REPLY_DATE = "realreplydate";//实际回复日期
    /**
     * Form id that beforeF7Select puts in place of the default picker for the reject reason field.
     */
    private static final String BOS_LIST_F7 = "bos_listf7";
    private static final String BTN_OK = "btn_ok";


    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        // With no offer ids, the date field keeps no bounds at all.
        List<Long> offerIdList = this.getOfferIdList();
        if (offerIdList.isEmpty()) {
            return;
        }
        // Only the first offer's letter sets the lower bound, so the send times of the other
        // offers are ignored.
        DynamicObject offerInfo = OfferServiceHelper.getInstance().queryOfferInfoById("offerletter", offerIdList.get(0));
        DynamicObject letter = offerInfo.getDynamicObject("offerletter");
        Date sendDate = letter.getDate("sendtime");
        if (null != sendDate) {
            DateTimeEdit realReplyDate = this.getControl(REAL_REPLY_DATE);
            // The lower bound is the send date in the user's zone at 00:00:00 and the upper bound
            // is today at 23:59:59, so a letter sent at 10:30 still allows a reply dated earlier
            // that same day.
            realReplyDate.setMinDate(DateUtils.editDate(DateUtils.convertDate2UserDate(sendDate), 0, 0, 0));
            realReplyDate.setMaxDate(DateUtils.editDate(HRDateTimeUtils.curUserDateBos(TSCRequestContext.getUserId()), 23, 59, 59));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        // Only changes to the reply result toggle the mandatory flag, and that flag only affects
        // the UI. The actual block is in beforeDoOperation.
        if (HRStringUtils.equals(REPLY_RESULT, name)) {
            String replyResult = (String) this.getElementValue(REPLY_RESULT);
            BasedataEdit rejectReason = this.getView().getControl(REJECT_REASON);
            if (HRStringUtils.equals("2", replyResult)) {
                rejectReason.setMustInput(true);
            } else {
                rejectReason.setMustInput(false);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (!args.getOperationResult().isSuccess()) {
            return;
        }
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();

        //获取offerIdList
        List<Long> offerIdList = this.getOfferIdList();
        if (offerIdList.isEmpty()) {
            return;
        }
        // Only the "save" key is handled. An empty reply result leaves the form open with nothing
        // returned.
        if (HRStringUtils.equals("save", operateKey)) {
            String replyResult = this.getModel().getDataEntity(true).getString(REPLY_RESULT);
            if (HRStringUtils.isEmpty(replyResult)) {
                return;
            }
            //回复结果为“接受”，直接返回；为“拒绝”，需要进行确认
            if (HRStringUtils.equals("2", replyResult)) {
                // The offer count fills the message placeholder, so three offers put 3 into {0}.
                // The callback id must match the one checked in confirmCallBack.
                String message = MessageFormat.format(OfferMultilingualConstants.replaceConfirm(), offerIdList.size());
                this.getView().showConfirm(message,
                        MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener("tso_somk_replacereply", this));
            } else {
                OfferLetterReplaceReplyBO replaceReplyBO = getReplaceReplyBo();
                this.getView().returnDataToParent(replaceReplyBO);
                this.getView().close();
            }
        }
    }

    /**
     * Reads the current data entity each time it is called, so the returned object has the values
     * shown when the user confirms or saves.
     */
    private OfferLetterReplaceReplyBO getReplaceReplyBo() {
        OfferLetterReplaceReplyBO replaceReplyBO = new OfferLetterReplaceReplyBO();
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        replaceReplyBO.setReplyResult(dataEntity.getString(REPLY_RESULT));
        replaceReplyBO.setRealReplyDate(dataEntity.getDate(REAL_REPLY_DATE));
        replaceReplyBO.setRejectReason(dataEntity.getDynamicObject(REJECT_REASON));
        replaceReplyBO.setOtherReasonDesc(dataEntity.getString(OTHER_REASON_DESC));
        return replaceReplyBO;
    }


    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // A result other than Yes leaves the form open so the reply can be changed, and nothing is
        // returned to the parent.
        if (HRStringUtils.equals("tso_somk_replacereply", messageBoxClosedEvent.getCallBackId())) {
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                OfferLetterReplaceReplyBO replaceReplyBO = getReplaceReplyBo();
                this.getView().returnDataToParent(replaceReplyBO);
                this.getView().close();
            }
        }
    }

    private List<Long> getOfferIdList() {
        // A missing parameter gives an empty list, and every caller returns early on it.
        String offerIdStr = this.getCustomParam("pass_offers");
        if (HRStringUtils.isEmpty(offerIdStr)) {
            return new ArrayList<>();
        }
        return SerializationUtils.fromJsonStringToList(offerIdStr, Long.class);
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Both listeners are needed: the reject reason picker must reach beforeF7Select, and
        // BTN_OK must raise click events.
        BasedataEdit rejectReason = this.getView().getControl(REJECT_REASON);
        rejectReason.addBeforeF7SelectListener(this);
        this.addClickListeners(new String[]{BTN_OK});
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // This check runs before every operation, not only save. String.valueOf turns a null
        // result into "null", which never equals "2".
        Object rejectReason = this.getModel().getValue(REJECT_REASON);
        String replyResult = String.valueOf(this.getModel().getValue(REPLY_RESULT));
        if (HRStringUtils.equals("2", replyResult) && null == rejectReason) {
            this.getView().showTipNotification(ResManager.loadKDString("请填写拒绝原因。", "OfferReplaceReplyPlugin_1", "tsc-tso-formplugin"));
            args.setCancel(true);
            return;
        }
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // The validator is chosen by a custom parameter. Appending "" turns a missing value into
        // "null", and when the factory returns null no second validation runs.
        Object secondValidatorClass = formShowParameter.getCustomParam("secondValidatorClass");
        SecondValidatorInterface secondValidatorInterface = OfferSecondValidatorFactory.getSecondValidatorInterface(secondValidatorClass + "");
        if (secondValidatorInterface != null) {
            secondValidatorInterface.doValidator(getView(), args, "save");
        }
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        // The picker form is replaced only for the reject reason field.
        if (HRStringUtils.equals(REJECT_REASON, fieldKey)) {
            ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            formShowParameter.setFormId(BOS_LIST_F7);
        }
    }

}
