/*
 * Fills the induction registration form's header (number, recruitment type, applicant, apply time,
 * status label and business-unit label) and routes clicks on "appfilevector" to the head
 * form-plugin service. afterBindData takes one of two paths. When opened from the application
 * page, values come from custom parameters, a fixed recruitment-type record, the current user and
 * time, and status "1". Otherwise the induction record is loaded by the page's pk, stored in the
 * "offer" field, and each value is derived from it. Both paths hand an OfferHeadInfoBO to
 * initPageInfo and then update the status control's metadata.
 */
package kd.tsc.tso.formplugin.web.induction.base;

import java.util.Date;
import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.induction.helper.InductionFormHelper;
import kd.tsc.tso.business.domain.offer.bo.OfferHeadInfoBO;
import kd.tsc.tso.business.domain.offer.helper.OfferOnlyViewHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferStatusHelper;
import kd.tsc.tso.business.domain.offer.service.head.OfferHeadFormPluginService;
import kd.tsc.tso.business.domain.offer.service.head.OfferHeadInfoService;
import kd.tsc.tso.common.constants.offer.OfferHeadInfoConstants;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tso.formplugin.web.offer.AbstractOfferDynamicFramePlugin;
import kd.tsc.tsrbd.common.utils.DateUtils;

/**
 * @desc: 入职登记  --- 单据头插件类
 */
public class InductionInfoHeadPlugin extends AbstractOfferDynamicFramePlugin implements OfferHeadInfoConstants {

    private final OfferHeadInfoService headInfoService = OfferHeadInfoService.getInstance();
    private final OfferHeadFormPluginService formPluginService = OfferHeadFormPluginService.getInstance();

    private final OfferServiceHelper offerServiceHelper = OfferServiceHelper.getInstance();

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Registering the label is what lets beforeClick and click below receive its events.
        this.addClickListeners(new String[]{"appfilevector"});
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        OfferHeadInfoBO headInfoBO = new OfferHeadInfoBO();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // 表示从入职申请的操作打开的界面
        if (HRStringUtils.equals(formShowParameter.getCustomParam("fromPage"), "appFilePage")) {
            headInfoBO.setNumber(formShowParameter.getCustomParam("number"));
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_recrutyp");
            // Reads one recruitment-type record by a fixed id; its name is used only when the
            // record is found, otherwise the recruitment type stays unset.
            DynamicObject recrutypeDy = serviceHelper.queryOne(1020L);
            if (!HRObjectUtils.isEmpty(recrutypeDy)) {
                headInfoBO.setRecruitType(recrutypeDy.getString("name"));
            }

            headInfoBO.setApplicantName(RequestContext.get().getUserName());
            // The apply time is "now", formatted with the display format of the "applytime" field
            // on tso_inductionform.
            headInfoBO.setApplyTime(HRInteDateTimeUtil.formatDate("tso_inductionform", "applytime", new Date()));

            formPluginService.initPageInfo(this.getView(), headInfoBO);

            Label statusLbl = this.getView().getControl("status");
            // There is no saved record on this path, so the status shown is the one for code "1".
            statusLbl.setText(InductionStatus.getInductionStatus("1").getName());
            Label busunitname = this.getView().getControl("busunitname");
            busunitname.setText(formShowParameter.getCustomParam("busunit.name"));

            // 更新状态控件的元数据
            this.getView().updateControlMetadata("status", OfferStatusHelper.getStatusMetaDataMap(InductionStatus.getInductionStatus("1")));
            // Stops here because the record-based path below needs a saved bill pk, which this
            // page does not have.
            return;
        }

        OfferOnlyViewHelper.onlyViewForHeadInfo(this.getView());

        // The loaded record is put into the "offer" field and then serves as the source for every
        // header value below.
        DynamicObject inductionObj = InductionFormHelper.Singleton.INSTANCE.getInstance().queryOne(headInfoService.getPkId(this.getView()));
        this.getModel().setValue("offer", inductionObj);
        headInfoBO.setNumber(inductionObj.getString("number"));
        // 招聘类型
        DynamicObject recruitType = inductionObj.getDynamicObject("recrutyp");
        if (!HRObjectUtils.isEmpty(recruitType)) {
            headInfoBO.setRecruitType(recruitType.getString("name"));
        }
        // 申请人
        OperationStatus pageStatus = formShowParameter.getStatus();
        headInfoBO.setApplicantName(headInfoService.getApplicantName(pageStatus, inductionObj));
        // 申请日期
        headInfoBO.setApplyTime(getApplyTime(pageStatus, inductionObj));
        // Offer状态
        headInfoBO.setOfferStatus(headInfoService.getStatus(inductionObj));

        formPluginService.initPageInfo(this.getView(), headInfoBO);

        // The stored status code is mapped once and used for both the label text and the status
        // metadata.
        InductionStatus inductionStatus = InductionStatus.getInductionStatus(inductionObj.getString("inductionstatus"));
        Label statusLbl = this.getView().getControl("status");
        statusLbl.setText(inductionStatus.getName());

        Label busunitname = this.getView().getControl("busunitname");
        busunitname.setText(inductionObj.getString("busunit.name"));

        this.getView().updateControlMetadata("status", OfferStatusHelper.getStatusMetaDataMap(inductionStatus));

    }


    /**
     * Returns "-" when the entity has no "applytime" property, or when the date is empty and the
     * page is not in edit status. For an empty date in edit status it uses the current time. For
     * example, an unsaved record opened for editing shows the current date, while the same record
     * in view status shows "-".
     */
    private String getApplyTime(OperationStatus pageStatus, DynamicObject dynamicObject) {
        if (!OfferUtils.checkHasProperty(dynamicObject, "applytime")) {
            return "-";
        }
        Date applyTime = null;
        if (dynamicObject.getDate("applytime") == null) {
            if (pageStatus == OperationStatus.EDIT) {
                applyTime = DateUtils.nowDateTime();
            }
        } else {
            applyTime = dynamicObject.getDate("applytime");
        }

        if (Objects.isNull(applyTime)) {
            return "-";
        }

        // 按申请日期字段格式化为字符串
        return HRInteDateTimeUtil.formatDate("tso_inductionform", "applytime", applyTime);
    }

    @Override
    public void beforeClick(BeforeClickEvent beforeClickEvent) {
        super.beforeClick(beforeClickEvent);
        // Delegates to the shared head service so that clicks on the candidate-name label behave
        // as in the offer header.
        formPluginService.handleCddNameBeforeClickEvt(beforeClickEvent, this.getView());
    }

    @Override
    public void click(EventObject eventObject) {
        super.click(eventObject);
        formPluginService.handleCddNameLblClickEvt(eventObject, this.getView());
    }
}
