/*
 * Guards the edit button on an offer approval bill form, reacting only to a Donothing operation
 * whose operate key is "edit". Before the operation runs, it reloads the bill by the form's id and
 * cancels if the stored bill is marked deleted. For an offer whose salarytype is "2", it also
 * cancels when the salary permission check returns a message. After a successful edit operation,
 * it asks the edit service whether the current data entity may enter edit mode. It then either
 * shows the refusal reason or lets the service switch the view.
 */
package kd.tsc.tso.formplugin.web.offer.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.business.domain.offer.service.btnservice.edit.OfferEditBillInfoService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDeleteMultiLangConstants;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;

import org.apache.commons.lang3.tuple.Pair;

public class OfferBillBtnEditPlugin extends AbstractOfferButtonPlugin {
    /**
     * One service instance per plugin, used for both the canExecute check and the execute call in
     * afterDoOperation.
     */
    private OfferEditBillInfoService editService = OfferEditBillInfoService.getInstance();

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        // Only Donothing operations are handled; any other operation passes through uncancelled.
        if (!(source instanceof Donothing)) {
            return;
        }
        Donothing donothing = (Donothing) source;
        // 2、判断是否是编辑按钮
        if (!HRStringUtils.equals(donothing.getOperateKey(), "edit")) {
            return;
        }

        // Reloads the bill from storage by the form's id instead of reading the in-memory model,
        // so deletestatus reflects the stored value.
        DynamicObject offerBillInfo = OfferBillServiceHelper.getInstance().queryOne(getModel().getDataEntity(true).get("id"));
        if (offerBillInfo.getBoolean("deletestatus")) {
            this.getView().showTipNotification(OfferDeleteMultiLangConstants.dataHasDelete());
            // Cancelling stops the edit from going ahead, and the return skips the salary
            // permission check.
            args.setCancel(true);
            return;
        }

        DynamicObjectCollection offerEntity = offerBillInfo.getDynamicObjectCollection("entryentity");
        // Only the first entry row's offer is read, so entryentity must hold at least one row.
        long offerId = offerEntity.get(0).getLong("offer.id");
        DynamicObject offer = OfferServiceHelper.getInstance().getOfferById(offerId);
        // Permission is checked only when salarytype equals "2"; a non-empty message from
        // verifyHasPerm means access is denied, so it is shown as an error and the operation is
        // cancelled.
        if ("2".equals(offer.getString("salarytype"))) {
            String message = new OfferSalaryService().verifyHasPerm(offer.getLong("id"), "tso_somk_offerapproveinfo");
            if (!HRStringUtils.isEmpty(message)) {
                this.getView().showErrorNotification(message);
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        Object source = afterDoOperationEventArgs.getSource();
        if (!(source instanceof Donothing)) {
            return;
        }
        Donothing donothing = (Donothing) source;
        // 2、判断是否是编辑按钮
        if (!HRStringUtils.equals(donothing.getOperateKey(), "edit")) {
            return;
        }

        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A null result counts as success; only an explicitly failed result stops the flow.
        if (operationResult != null && !operationResult.isSuccess()) {
            return;
        }

        // 3、判断是否可进入编辑状态
        Pair<Boolean, String> pair = editService.canExecute(getModel().getDataEntity(true));
        // The left side of the pair is the verdict, and the right side is the reason text shown
        // when edit mode is refused.
        if (!pair.getLeft()) {
            this.getView().showTipNotification(pair.getRight());
            return;
        }
        editService.execute(this.getView());
    }

}
