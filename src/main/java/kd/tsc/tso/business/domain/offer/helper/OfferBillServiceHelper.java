/*
 * Gives singleton access to Offer approval bills through one helper bound to that entity. It
 * offers lookups by id, by bill number and by Offer, plus save and update. getOfferByBillDt goes
 * from a bill back to its Offer through OfferServiceHelper.
 */
package kd.tsc.tso.business.domain.offer.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Offer审批单(tso_somk_offerapproveinfo)的查询和保存，单据的分录entryentity记着其中的Offer
 */
public class OfferBillServiceHelper {

    private static final OfferBillServiceHelper INSTANCE = new OfferBillServiceHelper();

    private final HRBaseServiceHelper billHelper = new HRBaseServiceHelper("tso_somk_offerapproveinfo");

    public static OfferBillServiceHelper getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryOne(Object billId) {
        return billHelper.queryOne(billId);
    }

    /**
     * Makes the same call as queryOne: both read the record by id.
     */
    public DynamicObject loadSingle(Object billId) {
        return billHelper.queryOne(billId);
    }

    /**
     * Offer最近的一张审批单，没有时为null
     */
    public DynamicObject queryByOfferId(Long offerId) {
        // Loads every bill that names the Offer, sorted by id descending, and keeps the first.
        // Example: if bills 101 and 205 both list the Offer, bill 205 is returned.
        DynamicObject[] bills = billHelper.query(null, new QFilter("entryentity.offer", "=", offerId).toArray(), "id desc");
        return bills.length == 0 ? null : bills[0];
    }

    /**
     * selectProperties limits the fields loaded, and billno must match exactly.
     */
    public DynamicObject queryOneByAuditNo(String auditNo, String selectProperties) {
        return billHelper.queryOne(selectProperties, new QFilter("billno", "=", auditNo).toArray());
    }

    /**
     * 审批单中的Offer，从库中重新读取
     */
    public DynamicObject getOfferByBillDt(DynamicObject bill) {
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        // Only the first entry is used, so an Offer in any later entry is not returned. An empty
        // entry list gives null.
        return entries.isEmpty() ? null : OfferServiceHelper.getInstance().queryOne(entries.get(0).getLong("offer.id"));
    }

    public void saveOfferBill(DynamicObject bill) {
        billHelper.saveOne(bill);
    }

    public void updateOne(DynamicObject bill) {
        billHelper.updateOne(bill);
    }
}
