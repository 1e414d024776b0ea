package kd.tsc.tso.business.domain.offer.helper;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;

/**
 * 只读显示的页面
 */
public final class OfferOnlyViewHelper {

    private OfferOnlyViewHelper() {
    }

    /**
     * 单据头只显示，不能编辑
     */
    public static void onlyViewForHeadInfo(IFormView headView) {
        headView.setStatus(OperationStatus.VIEW);
    }
}
