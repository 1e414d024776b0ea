/*
 * Handles the abandon button for the selected offers in a list or form. beforeDoOperation checks
 * salary permission for offers with salary type "2" and cancels on the first denial. After a
 * successful abandon operation, the selection is verified and the base class dispatches the
 * result; partial or full success opens a modal that collects the abandon reason. When that modal
 * closes with data, closedCallBack abandons the passing offers from the cached verify result,
 * reports full success, partial failure or failure, and refreshes the view.
 */
package kd.tsc.tso.formplugin.web.offer.moka.btnplugin;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferAbandonBO;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.business.domain.offer.service.btnservice.abandon.OfferBaseAbandonService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferAbandonMultiLangConstants;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;

/**
 * @description 基本信息收集表 - Offer废弃
 *
 **/
public class OfferBtnAbandonPlugin extends AbstractOfferButtonPlugin {

    static {
        // Runs when the class loads and adds "abandon" to the static OPERATE_KEY collection from
        // the base class, which is shared by every class that reads it.
        OPERATE_KEY.add("abandon");
    }

    private static final String CLOSE_CALLBACK_ABANDON = "close_callback_abandon";

    private OfferBaseAbandonService abandonService = OfferBaseAbandonService.getInstance();

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        if (!this.checkIsBtnAbandon(beforeDoOperationEventArgs)) {
            return;
        }
        // When checkExceedBatchMax returns true, the salary permission check below is skipped; any
        // cancellation is left to that method.
        if (this.checkExceedBatchMax(beforeDoOperationEventArgs)) {
            return;
        }
        List<Long> ids = this.getSelectedOfferIdList();
        // Only salarytype is loaded for the selected ids. Each offer with salarytype "2" has
        // salary permission checked by its id against "tso_somk_offerbaseinfo".
        DynamicObject[] offerInfos = OfferServiceHelper.getInstance().query("salarytype", new QFilter[]{new QFilter("id", "in", ids)});

        for (DynamicObject offerInfo : offerInfos) {
            if ("2".equals(offerInfo.getString("salarytype"))) {
                String message = new OfferSalaryService().verifyHasPerm(offerInfo.getLong("id"), "tso_somk_offerbaseinfo");
                // The first non-empty message cancels the operation and ends the loop, so later
                // offers are not checked.
                if (!HRStringUtils.isEmpty(message)) {
                    this.getView().showErrorNotification(message);
                    beforeDoOperationEventArgs.setCancel(true);
                    return;
                }
            }
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        if ("abandon".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // canExecute splits the selection into passing and failing offers, and the base class
            // routes the result to the handlers below.
            super.handleVerifyResult(this.abandonService.canExecute(this.getSelectedOfferIdList()));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if(!HRStringUtils.equals(closedCallBackEvent.getActionId(), CLOSE_CALLBACK_ABANDON)) {
            return;
        }
        // The return data is an OfferAbandonBO; null means the modal returned nothing, so nothing
        // is abandoned.
        OfferAbandonBO returnData = (OfferAbandonBO)closedCallBackEvent.getReturnData();
        if(Objects.isNull(returnData)) {
            return;
        }
        // Only the pass ids from the cached verify result are abandoned, not the whole selection.
        OfferVerifyResult offerVerifyResult = this.getVerifyResultFromCache();
        // 调用服务
        boolean isSuccess =
            this.abandonService.abandonOfferAndSendMq(offerVerifyResult.getPassIds(), returnData,
                super.getOperateName());
        if(!isSuccess) {
            this.getView().showErrorNotification(OfferAbandonMultiLangConstants.abandonFail());
            return;
        }
        // 如果部分成功：展示成功和失败的数据
        if(super.checkIsPartSuccess(offerVerifyResult)) {
            super.showBosOperateResultForm(offerVerifyResult.getFailInfos());
        } else {
            this.getView().showSuccessNotification(OfferAbandonMultiLangConstants.abandonSuccess());
        }
        // A list view refreshes directly; a form view runs its "refresh" operation.
        if (this.getView() instanceof IListView) {
            IListView listView = (IListView)this.getView();
            listView.refresh();
        } else {
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 全部校验失败
     *
     * @param offerVerifyResult 验证结果
     */
    @Override
    protected void handleverifyresultAllfail(OfferVerifyResult offerVerifyResult) {
        // No abandon form opens here; only the base handling runs.
        super.handleverifyresultAllfail(offerVerifyResult);
    }

    /**
     * 部分校验失败，还有剩余的offer验证通过
     * 此时需要弹框，填写废弃原因
     */
    @Override
    protected void handleVerifyResultPartSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultPartSuccess(offerVerifyResult);
        this.showAbandonOfferForm(offerVerifyResult.getPassIds());
    }

    /**
     * 全部验证成功，弹框，填写废弃原因
     */
    @Override
    protected void handleVerifyResultAllSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultAllSuccess(offerVerifyResult);
        this.showAbandonOfferForm(offerVerifyResult.getPassIds());
    }

    /**
     * Passes the passing ids, the full selection (both as JSON) and the second-validator class
     * name to the "tso_offerabandon" modal. Its close is routed back through
     * CLOSE_CALLBACK_ABANDON.
     */
    private void showAbandonOfferForm(List<Long> passOfferIds) {
        // 弹出废弃表单，填写废弃原因
        FormShowParameter abandonOfferShowParam = new FormShowParameter();
        abandonOfferShowParam.setFormId("tso_offerabandon");
        abandonOfferShowParam.getOpenStyle().setShowType(ShowType.Modal);
        abandonOfferShowParam.setCustomParam("pass_offers", SerializationUtils.toJsonString(passOfferIds));
        abandonOfferShowParam.setCustomParam("all_offers", SerializationUtils.toJsonString(this.getSelectedOfferIdList()));
        abandonOfferShowParam.setCustomParam("secondValidatorClass", "kd.tsc.tso.business.domain.moka.offer.validator.OfferBaseAbandonSecondValidator");
        CloseCallBack closeCallBack = new CloseCallBack(this,
            CLOSE_CALLBACK_ABANDON);
        abandonOfferShowParam.setCloseCallBack(closeCallBack);
        this.getView().showForm(abandonOfferShowParam);
    }

    /**
     * True only for a Donothing operation keyed "abandon".
     */
    private boolean checkIsBtnAbandon(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        Object source = beforeDoOperationEventArgs.getSource();
        if (!(source instanceof Donothing)) {
            return false;
        }
        Donothing donothing = (Donothing)source;
        return HRStringUtils.equals(donothing.getOperateKey(), "abandon");
    }

}
