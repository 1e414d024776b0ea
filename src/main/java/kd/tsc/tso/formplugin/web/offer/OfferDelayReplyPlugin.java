/*
 * Runs a dialog that extends an offer letter's reply deadline. It reads offer ids from the
 * "pass_offers" JSON parameter and uses only the first one. With it, it shows the original
 * deadline and limits the new-date picker to a window that starts the day after the later of that
 * deadline and now, and ends the configured number of days after today. A Donothing operation runs
 * a status check and an optional second validator. After "save" a confirmation is shown, and
 * answering Yes returns an OfferLetterDelayReplyBO to the parent and closes the dialog.
 */
package kd.tsc.tso.formplugin.web.offer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.Tips;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.moka.offer.validator.OfferSecondValidatorFactory;
import kd.tsc.tso.business.domain.moka.offer.validator.SecondValidatorInterface;
import kd.tsc.tso.business.domain.offer.bo.oprecord.OfferLetterDelayReplyBO;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.delayreply.helper.OfferDelayReplyHelper;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDelayedReplyMultiLangConstants;
import kd.tsc.tsrbd.common.utils.DateUtils;

/**
 * offer维护-延长offer回复截止时间
 */
public class OfferDelayReplyPlugin extends AbstractOfferDynamicFramePlugin {

    private static final String BTN_OK = "btn_ok";

    protected static Log logger = LogFactory.getLog(OfferDelayReplyPlugin.class);
    /**
     * Shared helper whose two checks decide whether a timed-out letter may still be delayed.
     */
    private OfferDelayReplyHelper delayReplyHelper = OfferDelayReplyHelper.getInstance();

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Adds the hint in beforeBindData so it is attached to the field before data is shown.
        this.setNewLastReplyTimeTips();
    }

    /**
     *  新最晚回复时间字段提示
     */
    private void setNewLastReplyTimeTips(){
        DateTimeEdit newDateEdit = this.getControl("newlastreplytime");
        Tips tips = new Tips();
        // The configured day count fills {0} in the hint, and the same value sets the picker's
        // upper limit in afterCreateNewData.
        int lastReplyTimeConfig = OfferParamConfigService.getInstance().getLastReplyTimeConfig();
        tips.setContent(new LocaleString(MessageFormat.format("原最晚回复Offer Letter日期和系统当前日期<新最晚回复Offer Letter日期<=系统当前日期+{0}天",
                lastReplyTimeConfig)));
        tips.setType("text");
        newDateEdit.addTips(tips);

    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        List<Long> offerIdList = this.getPassedVerifyOfferIdList();
        // With no passed offers, neither the original deadline nor the min and max limits are set.
        if (offerIdList.isEmpty()) {
            return;
        }
        //获取最晚回复时间
        DynamicObject offerInfo = OfferServiceHelper.getInstance().queryOfferInfoById("offerletter",offerIdList.get(0));
        // The code expects the offer to have an "offerletter" with a non-null "lastreplytime".
        DynamicObject letter = offerInfo.getDynamicObject("offerletter");
        Date lastReplyTime = letter.getDate("lastreplytime");
        //显示原最晚回复时间
        this.getModel().setValue("lastreplytime",lastReplyTime);
        //设置新的最晚回复时间最小值为上一个最晚回复时间 或 当前时间中较大的
        Date nowDateTime = HRDateTimeUtils.getNowDateTime();
        // Example: the original deadline is day 3 at 10:00 and now is day 5 at 14:00. The later
        // value is now, one day on is day 6 at 14:00, and after conversion to the user's date and
        // reset to 00:00:00 the minimum is day 6 at 00:00. If the original deadline were day 8,
        // the minimum would be day 9 at 00:00.
        if (nowDateTime.getTime() > lastReplyTime.getTime()){
            lastReplyTime = nowDateTime;
        }
        //加上1天
        lastReplyTime = HRDateTimeUtils.addDay(lastReplyTime, 1L);
        DateTimeEdit newDateEdit = this.getControl("newlastreplytime");
        newDateEdit.setMinDate(DateUtils.editDate(DateUtils.convertDate2UserDate(lastReplyTime), 0, 0, 0));

        //设置新的最晚回复时间最大值取配置+系统当前日期，当天23:59:59
        Date maxDate = DateUtils.editDate(HRDateTimeUtils.addDays(OfferParamConfigService.getInstance()
                        .getLastReplyTimeConfig(),
                DateUtils.convertDate2UserDate(nowDateTime)),
                23, 59, 59);
        newDateEdit.setMaxDate(maxDate);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.getSource() instanceof Donothing){
            // Only Donothing operations get these checks; other operations pass through the
            // superclass alone.
            List<Long> offerIdList = this.getPassedVerifyOfferIdList();
            if (offerIdList.isEmpty()){
                return;
            }
            //获取offer数据
            DynamicObject offerInfo = OfferServiceHelper.getInstance().queryOne(offerIdList.get(0));
            // If the letter reply has already timed out and the data status check fails, an error
            // is shown, the operation is cancelled and the second validation is not reached.
            if (delayReplyHelper.verifyLetterReplyStatusEqualsAlrOutTime(offerInfo) && !delayReplyHelper.verifyLetterDataStatus(offerInfo)){
                getView().showErrorNotification(OfferDelayedReplyMultiLangConstants.dataStatusError());
                args.setCancel(true);
                return;
            }

            //二次校验
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            // A missing parameter is concatenated into the string "null". If the factory returns
            // no validator for the name, no second check runs; otherwise the validator gets the
            // view, the args (which it may cancel) and the key "save".
            Object secondValidatorClass = formShowParameter.getCustomParam("secondValidatorClass");
            SecondValidatorInterface secondValidatorInterface  = OfferSecondValidatorFactory.getSecondValidatorInterface(secondValidatorClass+"");
            if(secondValidatorInterface != null){
                secondValidatorInterface.doValidator(this.getView(),args,"save");
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // The confirmation follows only the "save" operation, and its callback id ties the answer
        // back to confirmCallBack.
        if (HRStringUtils.equals(afterDoOperationEventArgs.getOperateKey(), "save")){
            this.getView().showConfirm(OfferDelayedReplyMultiLangConstants.confirmDelayedReplyOfferLetter(),
                    MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener("tso_delayedreply", this));
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Both the callback id and a Yes answer are required; any other answer leaves the dialog
        // open.
        if (HRStringUtils.equals("tso_delayedreply", messageBoxClosedEvent.getCallBackId())
                && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            //获取界面上的数据
            OfferLetterDelayReplyBO delayReplyBo = this.getDelayReplyBo();
            //返回至父弹屏
            getView().returnDataToParent(delayReplyBo);
            getView().close();
        }
    }

    private OfferLetterDelayReplyBO getDelayReplyBo() {
        OfferLetterDelayReplyBO offerLetterDelayReplyBO = new OfferLetterDelayReplyBO();
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        offerLetterDelayReplyBO.setLastReplyTime(dataEntity.getDate("newlastreplytime"));
        // Trimming expects "delayreplaydesc" to be non-null; the field name is used as it stands.
        offerLetterDelayReplyBO.setDelayReplyDesc(dataEntity.getString("delayreplaydesc").trim());
        return offerLetterDelayReplyBO;
    }

    /**
     * A null or empty "pass_offers" gives an empty list. Otherwise the JSON array is read as Long
     * ids, so "[101,102]" gives [101, 102], and callers use only the first.
     */
    public  List<Long> getPassedVerifyOfferIdList(){
        String offerIdStr = this.getCustomParam("pass_offers");
        if (HRStringUtils.isEmpty(offerIdStr)) {
            return new ArrayList<>();
        } else {
            return SerializationUtils.fromJsonStringToList(offerIdStr,Long.class);
        }
    }
}
