/*
 * Feeds the approval-record tab of an Offer. It loads the approval bills whose entries name the
 * Offer, maps each bill to a comma-joined list of its Offer ids, and builds the rows of the tab's
 * grid. Call getOfferApprovalFormEntry, then offerIdWithApprove on its result, then
 * buildOfferBillEntry with both.
 */
package kd.tsc.tso.business.domain.offer.helper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Offer审批记录页签：Offer的审批单
 */
public final class OfferApprovalFormBizHelper {

    private OfferApprovalFormBizHelper() {
    }

    /**
     * Offer的审批单，新的在前
     */
    public static DynamicObject[] getOfferApprovalFormEntry(Long offerId) {
        // Builds a new helper on each call and sorts by id descending.
        return new HRBaseServiceHelper("tso_somk_offerapproveinfo").query(null,
            new QFilter("entryentity.offer", "=", offerId).toArray(), "id desc");
    }

    /**
     * 每张审批单中的Offer，id用逗号连接
     */
    public static Map<Long, String> offerIdWithApprove(DynamicObject[] bills) {
        // LinkedHashMap keeps the bills in the order given. Example: a bill whose entries name
        // Offers 11 and 12 maps to "11,12", and a bill with no entries maps to an empty string.
        Map<Long, String> offerIds = new LinkedHashMap<>(bills.length);
        for (DynamicObject bill : bills) {
            offerIds.put(bill.getLong("id"), bill.getDynamicObjectCollection("entryentity").stream()
                .map(entry -> entry.getString("offer.id")).collect(Collectors.joining(",")));
        }
        return offerIds;
    }

    /**
     * 审批记录分录entryentity的行：单据id、单据编号、单据状态和其中的Offer
     */
    public static TableValueSetter buildOfferBillEntry(DynamicObject[] bills, Map<Long, String> offerIds) {
        TableValueSetter setter = new TableValueSetter("billid", "billno", "billstatus", "offerids");
        for (DynamicObject bill : bills) {
            // A bill that is missing from the map gets a null offerids cell.
            setter.addRow(bill.getLong("id"), bill.getString("billno"), bill.getString("billstatus"),
                offerIds.get(bill.getLong("id")));
        }
        return setter;
    }
}
