/*
 * Lets an approval bill waiting to be resubmitted be edited on the bill itself. canExecute rereads
 * the stored bill, and execute first takes the Offer's edit lock, then turns the form to edit
 * mode, calls copyOfferInfo with the Offer and the bill data, and records in the page cache which
 * Offer and page are being edited.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.edit;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.service.approve.OfferApproveService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferEditMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;

/**
 * 编辑Offer审批单：待重新提交的单据由申请人在单据上修改Offer信息，编辑期间持有Offer的编辑锁
 */
public class OfferEditBillInfoService {

    private static final OfferEditBillInfoService INSTANCE = new OfferEditBillInfoService();

    public static OfferEditBillInfoService getInstance() {
        return INSTANCE;
    }

    /**
     * 库中的单据待重新提交时可以编辑
     */
    public Pair<Boolean, String> canExecute(DynamicObject bill) {
        // The stored status is read, not the page data, so unsaved changes on the form do not
        // affect the check.
        DynamicObject stored = OfferBillServiceHelper.getInstance().queryOne(bill.getPkValue());
        if (OfferStatusUtil.getOfferAuditStatus(stored) != OfferAuditStatus.WAIT_RESUBMIT) {
            return Pair.of(Boolean.FALSE, OfferEditMultiLangConstants.onlyWaitResubmitBillCanEdit());
        }
        return Pair.of(Boolean.TRUE, "");
    }

    /**
     * 取得Offer的编辑锁后页面转为编辑状态并刷新（子页面随页面进入编辑状态），单据上显示Offer当前的信息；
     * 页面缓存记下Offer（offerid）和编辑Offer信息的页面（offerInfoPageId，即单据页面，不嵌入Offer页面）
     */
    public void execute(IFormView view) {
        DynamicObject offer = OfferBillServiceHelper.getInstance().getOfferByBillDt(view.getModel().getDataEntity(true));
        StringBuilder message = new StringBuilder();
        // If the lock is not granted, the reason filled into message is shown and the form stays
        // as it was.
        if (!OfferEditMutexHelper.requireMutex(offer.getLong("id"), message)) {
            view.showTipNotification(message.toString());
            return;
        }
        view.setStatus(OperationStatus.EDIT);
        view.invokeOperation("refresh");
        // Copying happens after the refresh, and updateView then shows the copied values.
        OfferApproveService.Singleton.INSTANCE.getInstance().copyOfferInfo(offer, view.getModel().getDataEntity(true));
        view.getPageCache().put("offerid", offer.getString("id"));
        view.getPageCache().put("offerInfoPageId", view.getPageId());
        view.setVisible(Boolean.FALSE, "embedofferflex");
        view.updateView();
    }
}
