/*
 * Runs a dialog that extends an offer letter's latest send time. It shows the first passed offer's
 * current send deadline and sets the new-date picker's minimum from a service-computed date; no
 * maximum is set. Every operation checks that a reason was entered and then runs an optional
 * second validator. After the "ok" operation an OfferDelaySendBO with the new time and trimmed
 * reason is returned to the parent, and the dialog closes with no confirmation step.
 */
package kd.tsc.tso.formplugin.web.offer;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.moka.offer.validator.OfferSecondValidatorFactory;
import kd.tsc.tso.business.domain.moka.offer.validator.SecondValidatorInterface;
import kd.tsc.tso.business.domain.offer.bo.OfferDelaySendBO;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferDelaySendPageService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDelaySendMultiLanConstants;
import kd.tsc.tsrbd.common.utils.DateUtils;

/**
 * offer维护-延长offer发送时间
 */
public class OfferDelaySendPlugin extends AbstractOfferDynamicFramePlugin {

    private static final String BTN_OK = "btn_ok";

    protected static Log logger = LogFactory.getLog(OfferDelaySendPlugin.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        List<Long> offerIdList = this.getPassedVerifyOfferIdList();
        // With no passed offers the original send time and the minimum date stay unset.
        if (offerIdList.isEmpty()) {
            return;
        }
        //获取最晚发送时间
        DynamicObject offerInfo = OfferServiceHelper.getInstance().queryOfferInfoById("offerletter",offerIdList.get(0));
        DynamicObject letter = offerInfo.getDynamicObject("offerletter");
        Date lastSendTime = letter.getDate("lastsendtime");
        // When the letter has no send deadline, nothing is shown and the picker keeps no minimum.
        if (null == lastSendTime) {
            return;
        }
        this.getView().getModel().setValue("olastsendtime",lastSendTime);
        Date minDate = OfferDelaySendPageService.getInstance().getMinDateForDelaySend(lastSendTime);
        //设置新的最晚发送时间的最小可选日期
        DateTimeEdit dateEdit = this.getControl("lastsendtime");
        // The service-derived minimum is converted to the user's date and reset to 00:00:00, so
        // the whole day is selectable.
        dateEdit.setMinDate(DateUtils.editDate(DateUtils.convertDate2UserDate(minDate), 0, 0, 0));

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String delaySendDesc = this.getModel().getDataEntity(true).getString("delaydesc");
        //校验界面是否填写了延长offer发送最晚时间的原因
        if (HRStringUtils.isEmpty(delaySendDesc)) {
            args.setCancel(true);
            getView().showTipNotification(OfferDelaySendMultiLanConstants.noDelaySendReasonError());
        }
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object secondValidatorClass = formShowParameter.getCustomParam("secondValidatorClass");
        // A missing parameter becomes the string "null". The validator is called only when the
        // factory returns one, and it receives the key "ok".
        SecondValidatorInterface secondValidatorInterface  = OfferSecondValidatorFactory.getSecondValidatorInterface(secondValidatorClass+"");
        if(secondValidatorInterface != null){
            secondValidatorInterface.doValidator(this.getView(),args,"ok");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Only the "ok" operation returns data, and it does so at once with no confirmation
        // dialog.
        if (HRStringUtils.equals(afterDoOperationEventArgs.getOperateKey(), "ok")) {
            //获取界面上的数据
            OfferDelaySendBO delaySendBo = this.getDelaySendBo();
            //返回至父弹屏
            getView().returnDataToParent(delaySendBo);
            getView().close();
        }
    }

    private OfferDelaySendBO getDelaySendBo() {
        OfferDelaySendBO offerDelaySendBo = new OfferDelaySendBO();
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        offerDelaySendBo.setLastSendTime(dataEntity.getDate("lastsendtime"));
        // "delaydesc" was checked as non-empty before "ok" could go ahead, so the trim works on an
        // entered reason.
        offerDelaySendBo.setDelaySendDesc(dataEntity.getString("delaydesc").trim());
        return offerDelaySendBo;
    }

    /**
     * A null or empty "pass_offers" gives an empty list; otherwise the JSON array such as "[7]"
     * becomes Long ids, and only the first is used.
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
