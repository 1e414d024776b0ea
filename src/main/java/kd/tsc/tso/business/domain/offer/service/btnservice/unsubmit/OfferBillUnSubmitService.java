/*
 * Withdraws a submitted Offer approval bill. A bill counts as submitted only while its stored
 * status is wait-audit. Withdrawal moves the bill, every entry and each entry's Offer to
 * temp-save, with the Offer back at pre-apply. canExecute reports the check as a verify result,
 * while unSubmit repeats it on freshly loaded data and returns false instead of failing.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.unsubmit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

/**
 * 撤销提交Offer审批单：单据和其中的Offer回到提交前的暂存状态
 */
public class OfferBillUnSubmitService {

    private static final OfferBillUnSubmitService INSTANCE = new OfferBillUnSubmitService();

    public static OfferBillUnSubmitService getInstance() {
        return INSTANCE;
    }

    /**
     * 只有已提交的单据可以撤销提交
     */
    public OfferVerifyResult canExecute(DynamicObject bill) {
        OfferVerifyResult result = new OfferVerifyResult();
        long billId = bill.getLong("id");
        // The check reads the stored bill rather than the passed object, so the page's copy of
        // billstatus plays no part; a bill that no longer exists counts as not submitted.
        if (isSubmitted(OfferBillServiceHelper.getInstance().queryOne(billId))) {
            result.getPassIds().add(billId);
        } else {
            result.getFailInfos().add(new VerifyOfferFailedInfo(billId, bill.getString("billno"), OfferErrorEnum.UNSUBMIT_ERR_001));
        }
        return result.judge();
    }

    private static boolean isSubmitted(DynamicObject bill) {
        // A null bill yields false, so a missing bill can never be withdrawn.
        return bill != null && OfferAuditStatus.WAIT_AUDIT.getCode().equals(bill.getString("billstatus"));
    }

    /**
     * @return 是否撤销成功
     */
    public boolean unSubmit(long billId, String operateName) {
        DynamicObject bill = OfferBillServiceHelper.getInstance().queryOne(billId);
        if (!isSubmitted(bill)) {
            return false;
        }
        String tempSave = OfferAuditStatus.TEMP_SAVE.getCode();
        bill.set("billstatus", tempSave);
        for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
            entry.set("offerauditstatus", tempSave);
            // Each Offer is reloaded by its id and updated in its own call before the bill itself
            // is updated.
            DynamicObject offer = OfferServiceHelper.getInstance().queryOne(entry.getLong("offer.id"));
            offer.set("billstatus", tempSave);
            OfferServiceHelper.setStatus(offer, OfferStatus.PRE_APPLY);
            OfferServiceHelper.getInstance().updateOne(offer);
        }
        // The bill is written last, after all of its Offers.
        OfferBillServiceHelper.getInstance().updateOne(bill);
        return true;
    }
}
