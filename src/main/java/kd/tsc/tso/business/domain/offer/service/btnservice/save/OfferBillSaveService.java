/*
 * Saves an approval bill together with its Offer: canSaveOfferBill allows it only while the stored
 * bill waits to be resubmitted, and saveOfferBill saves the bill and then the Offer, each in its
 * own update call.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.save;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSaveMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;

/**
 * 保存Offer审批单：单据和其中的Offer一起保存
 */
public class OfferBillSaveService {

    private static final OfferBillSaveService INSTANCE = new OfferBillSaveService();

    public static OfferBillSaveService getInstance() {
        return INSTANCE;
    }

    /**
     * 库中的单据仍待重新提交时可以保存
     */
    public Pair<Boolean, String> canSaveOfferBill(DynamicObject bill) {
        DynamicObject stored = OfferBillServiceHelper.getInstance().queryOne(bill.getPkValue());
        // Reads the stored bill, so an edited status on the page cannot let the save through.
        if (OfferStatusUtil.getOfferAuditStatus(stored) != OfferAuditStatus.WAIT_RESUBMIT) {
            return Pair.of(Boolean.FALSE, OfferSaveMultiLangConstants.onlyWaitResubmitBillCanSave());
        }
        return Pair.of(Boolean.TRUE, "");
    }

    /**
     * @param keyWords 修改了的关键字段名称，记在单据的keywords上供审批人查看，为null时不记
     */
    public boolean saveOfferBill(DynamicObject bill, DynamicObject offer, List<String> keyWords) {
        if (keyWords != null) {
            // Names are joined with the Chinese enumeration comma; e.g. [salary, post] becomes
            // "salary、post".
            bill.set("keywords", String.join("、", keyWords));
        }
        OfferBillServiceHelper.getInstance().updateOne(bill);
        OfferServiceHelper.getInstance().updateOne(offer);
        // Always returns true when both saves finish.
        return true;
    }
}
