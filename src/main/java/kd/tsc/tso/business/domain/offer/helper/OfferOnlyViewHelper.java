/*
 * Puts sub-pages of an Offer into view-only mode.
 */
package kd.tsc.tso.business.domain.offer.helper;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 只读显示的页面
 */
public final class OfferOnlyViewHelper {

    private OfferOnlyViewHelper() {
    }

    /**
     * 单据头只显示，不能编辑；单据头插件读取的页面状态不变
     */
    public static void onlyViewForHeadInfo(IFormView headView) {
        // The parameter's status is read before setStatus and written back after, so that value is
        // kept.
        OperationStatus pageStatus = headView.getFormShowParameter().getStatus();
        headView.setStatus(OperationStatus.VIEW);
        headView.getFormShowParameter().setStatus(pageStatus);
    }

    /**
     * 审批记录页签只显示，有Offer审批单的查看权限时才能查看单据详情
     */
    public static void onlyViewForApprovalTab(IFormView tabView) {
        tabView.setStatus(OperationStatus.VIEW);
        // The detail control is visible only when the user may view approval bills in the current
        // org, and is hidden otherwise.
        tabView.setVisible(OfferPermService.getInstance().verifyHasPerm("view", "tso_somk_offerapproveinfo",
            TSCRequestContext.getOrgId()), "detail");
    }
}
