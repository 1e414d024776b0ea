/*
 * Guards and follows up the "edit" operation on an offer form. Before the operation, it re-queries
 * the offer by the form's primary key. It cancels with a tip when that record is flagged deleted,
 * and it cancels with an error when the salary service returns a message for salary type "2".
 * After a successful edit, the edit service's canExecute decides whether to show its refusal text
 * or run execute against the view.
 */
package kd.tsc.tso.formplugin.web.offer.base;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.business.domain.offer.service.btnservice.edit.OfferEditBaseInfoService;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;

import org.apache.commons.lang3.tuple.Pair;

public class OfferBaseBtnEditPlugin extends AbstractOfferButtonPlugin {
    /**
     * Shared service instance, used only in afterDoOperation to decide and run the edit.
     */
    private OfferEditBaseInfoService editService = OfferEditBaseInfoService.getInstance();

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);

        Object source = beforeDoOperationEventArgs.getSource();
        // Only Donothing operations with key "edit" are checked; anything else passes through
        // uncancelled.
        if (!(source instanceof Donothing)) {
            return;
        }
        Donothing donothing = (Donothing) source;
        if (!HRStringUtils.equals(donothing.getOperateKey(), "edit")) {
            return;
        }

        // 数据不存在校验
        DynamicObject offerDy = OfferServiceHelper.getInstance().queryOne(
                this.getModel().getDataEntity().getPkValue());
        // The flag is read from the freshly queried record rather than the form's model, so a
        // deletion saved elsewhere after the form opened is still caught.
        if (offerDy.getBoolean("isdelete")) {
            this.getView().showTipNotification(ResManager.loadKDString("Offer不存在，请刷新数据。", "OfferBaseBtnEditPlugin_0",
                    "tsc-tso-formplugin"));
            beforeDoOperationEventArgs.setCancel(true);
            return;
        }

        String salaryType = offerDy.getString("salarytype");
        // Only salary type "2" gets the extra permission check; any other value, including null,
        // skips it.
        if ("2".equals(salaryType)) {
            OfferSalaryService offerSalaryService = new OfferSalaryService();
            String res = offerSalaryService.verifyHasPerm(offerDy.getLong("id"),
                    "tso_somk_waitofferbase");
            // A null or empty result means the user may proceed; any text is the reason shown, and
            // the edit is cancelled.
            if (!HRStringUtils.isEmpty(res)) {
                getView().showErrorNotification(res);
                beforeDoOperationEventArgs.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Requiring isSuccess means a failed edit never reaches canExecute or execute.
        if (HRStringUtils.equals(args.getOperateKey(), "edit") && args.getOperationResult().isSuccess()) {
            Pair<Boolean, String> pair = editService.canExecute(getModel().getDataEntity(true));
            // A false left value means the edit is refused, and the right value carries the
            // message to show.
            if (!pair.getLeft()) {
                getView().showTipNotification(pair.getRight());
                return;
            }
            editService.execute(getView());
        }
    }

}
