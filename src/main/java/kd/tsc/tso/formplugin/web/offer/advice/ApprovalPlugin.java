/*
 * Shows the approval records of the offer given by the "offerid" custom parameter and lets the
 * user open an approval bill. When new data is created, the offer's approval form entries are
 * loaded, each is mapped to its related offer ids, and the "entryentity" rows are rebuilt in one
 * batch. Clicking "detail" first checks that the offer still has a bill. If it does not, this view
 * and the parent are refreshed with a notice. If it does, the bill form opens with the
 * "actionBillInfo" close callback, and closedCallBack refreshes both views when it closes.
 */
package kd.tsc.tso.formplugin.web.offer.advice;

import java.util.EventObject;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferApprovalFormBizHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferOnlyViewHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDeleteMultiLangConstants;
import kd.tsc.tso.common.util.OfferShowParamUtils;

/**
 * description：offer审批记录
 **/
public class ApprovalPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject eventObject) {
        addClickListeners(new String[]{"detail"});
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        Long offerId = this.getView().getFormShowParameter().getCustomParam("offerid");
        DynamicObject[] offerBillArray = OfferApprovalFormBizHelper.getOfferApprovalFormEntry(offerId);
        // With no approval forms, the entry keeps whatever rows it was created with.
        if (null == offerBillArray || offerBillArray.length == 0) {
            return;
        }
        //获取每个审批单关联的offerIds
        Map<Long, String> mappingMap = OfferApprovalFormBizHelper.offerIdWithApprove(offerBillArray);
        TableValueSetter valueSetter = OfferApprovalFormBizHelper.buildOfferBillEntry(offerBillArray, mappingMap);
        IEntryOperate entryOperate = this.getModel();
        // Clearing the rows before the batch insert keeps a reload from adding the same records
        // twice.
        entryOperate.deleteEntryData("entryentity");
        ((AbstractFormDataModel) entryOperate).batchCreateNewEntryRow("entryentity", valueSetter);
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        /*
        * 针对 OFFER 审批记录分录添加操作权限
        * */
        OfferOnlyViewHelper.onlyViewForApprovalTab(this.getView());
    }

    @Override
    public void click(EventObject evt) {
        // "detail" is the only registered click source, so the handler does not check which
        // control raised the event.
        Long offerId = this.getView().getFormShowParameter().getCustomParam("offerid");
        DynamicObject approve = OfferBillServiceHelper.getInstance().queryByOfferId(offerId);
        if (approve == null) {
            //被删除了
            this.getView().invokeOperation("refresh");
            this.getView().getParentView().showTipNotification(OfferDeleteMultiLangConstants.dataHasDelete());
            //刷新父 view
            this.getView().getParentView().invokeOperation("refresh");
            //主动刷新缓存
            this.getView().sendFormAction(this.getView().getParentView());
            return;
        }
        //查看流程信息
        long offerBillId = Long.parseLong(this.getView().getModel().getValue("billid").toString());
        String pageId = this.getView().getPageId();
        FormShowParameter parameter = OfferShowParamUtils.getOfferBillParam(offerBillId, pageId);
        // This action id must match the one tested in closedCallBack so that the views refresh
        // after the bill form closes.
        CloseCallBack closeCallBack = new CloseCallBack(this, "actionBillInfo");
        parameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(parameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
    	super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, "actionBillInfo")) {
            this.getView().invokeOperation("refresh");
            // A success message appears on the parent only when the bill form returned data, and
            // it shows that data's string form.
            Optional.ofNullable(closedCallBackEvent.getReturnData()).ifPresent(msg -> this.getView().getParentView().showSuccessNotification(msg.toString()));
            //刷新父 view
            this.getView().getParentView().invokeOperation("refresh");
            //主动刷新缓存
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

}
