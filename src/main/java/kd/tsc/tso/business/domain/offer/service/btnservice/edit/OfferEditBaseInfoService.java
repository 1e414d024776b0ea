/*
 * Decides whether an Offer's base information may be edited and switches the form to edit mode.
 * canExecute returns a pair of the verdict and a localized message, empty when allowed.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.edit;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;

/**
 * 编辑Offer基本信息：审批中、已废弃和已终止的Offer不能编辑
 */
public class OfferEditBaseInfoService {

    private static final OfferEditBaseInfoService INSTANCE = new OfferEditBaseInfoService();

    public static OfferEditBaseInfoService getInstance() {
        return INSTANCE;
    }

    public Pair<Boolean, String> canExecute(DynamicObject offer) {
        OfferStatus status = OfferStatusUtil.getOfferStatus(offer);
        // Only these three statuses block; every other status is allowed.
        if (status == OfferStatus.APPLYING || status == OfferStatus.ALR_DISCARD || status == OfferStatus.APPLY_TERM) {
            return Pair.of(Boolean.FALSE, ResManager.loadKDString("审批中、已废弃或已终止的Offer不能编辑。",
                "OfferEditBaseInfoService_0", "tsc-tso-business"));
        }
        return Pair.of(Boolean.TRUE, "");
    }

    /**
     * 页面转为编辑状态并刷新，子页面随页面进入编辑状态
     */
    public void execute(IFormView view) {
        view.setStatus(OperationStatus.EDIT);
        // Refreshed after the status change so the form reloads under the new status.
        view.invokeOperation("refresh");
    }
}
