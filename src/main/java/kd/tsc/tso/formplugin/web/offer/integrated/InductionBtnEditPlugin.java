/*
 * Guards and completes the modify action for an induction record on the integrated offer page.
 * Before the operation, the record is reloaded from storage, and the operation is cancelled if the
 * record is flagged deleted. After a successful modify, the record is reloaded again. Then either
 * a deleted notice is shown or the edit service runs on the view.
 */
package kd.tsc.tso.formplugin.web.offer.integrated;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.Modify;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.induction.helper.InductionFormHelper;
import kd.tsc.tso.business.domain.induction.service.info.btn.InductionEditBaseInfoService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;

/**
 * @Description Offer综合页面 修改入职协同
 */
public class InductionBtnEditPlugin extends AbstractOfferButtonPlugin {

    private InductionEditBaseInfoService editBaseInfoService = InductionEditBaseInfoService.getInstance();

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        // Only Modify operations whose key is modify are checked; every other operation passes
        // through unchanged.
        if (!(source instanceof Modify)) {
            return;
        }
        Modify modify = (Modify) source;
        if (!HRStringUtils.equals(modify.getOperateKey(), "modify")) {
            return;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tso_inductioninfo");
        // The deleted flag is read from storage by the model's id, not from the bound data, so a
        // deletion made after the page loaded is still caught.
        DynamicObject dynamicObject = serviceHelper.queryOne(this.getModel().getDataEntity().getLong("id"));
        if (dynamicObject.getBoolean("isdelete")) {
            this.getView().showTipNotification(ResManager.loadKDString("入职协同已被删除，请刷新数据。", "InductionBtnEditPlugin_0", "tsc-tso-formplugin"));
            args.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if (!HRStringUtils.equals(afterDoOperationEventArgs.getOperateKey(), "modify")) {
            return;
        }
        if (!afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            return;
        }
        // The flag is checked again after the operation, so the edit service runs only on a record
        // that is still not deleted at that point.
        DynamicObject offerObj = InductionFormHelper.Singleton.INSTANCE.getInstance()
                .queryOne(getModel().getValue("id"));
        if (offerObj.getBoolean("isdelete")) {
            this.getView().showTipNotification(OfferMultilingualConstants.offerIsDelete());
        } else {
            editBaseInfoService.execute(getView());
        }
    }
}
