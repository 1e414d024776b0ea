/*
 * Supplies the Offer cards shown for a candidate. getOfferCardList queries the candidate's
 * non-deleted Offers, highest id first, and initProcess copies one queried row into a new card
 * entry row. CARD_FIELDS ties the two together because it is both the list of selected columns and
 * the list of fields written. A field added there must therefore exist in the Offer entity and in
 * the card entry.
 */
package kd.tsc.tso.business.domain.offer.service.cardinfo;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.business.domain.offer.service.cardinfo.bo.OfferInfoCardBo;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;

/**
 * 录用信息卡片：候选人的Offer列表和每张卡片的内容
 */
public class OfferStrategyControl {

    private static final String[] CARD_FIELDS = {"number", "candidatename", "status", "applicant"};

    private final HRBaseServiceHelper offerHelper = new HRBaseServiceHelper("tso_somk_offerbase");

    public enum Singleton {
        INSTANCE;

        private final OfferStrategyControl instance = new OfferStrategyControl();

        public OfferStrategyControl getInstance() {
            return instance;
        }
    }

    /**
     * 候选人未删除的Offer，新的在前
     */
    public DataSet getOfferCardList(Object appFileId) {
        // appFileId is turned into a long through its string form, so a non-numeric value throws
        // NumberFormatException.
        QFilter filter = new QFilter("appfile", "=", Long.parseLong(String.valueOf(appFileId))).and("isdelete", "=", Boolean.FALSE);
        // id is selected in addition to the card fields because initProcess writes it to offerid.
        return offerHelper.queryDataSet("OfferStrategyControl.getOfferCardList", "id," + String.join(",", CARD_FIELDS),
            filter.toArray(), "id desc");
    }

    /**
     * 该编号的Offer是否有审批中的审批单
     */
    public boolean getProcessAppfile(String number) {
        // True when any Offer with this number has billstatus wait-audit; the deleted flag is not
        // filtered.
        return offerHelper.isExists(new QFilter("number", "=", number)
            .and("billstatus", "=", OfferAuditStatus.WAIT_AUDIT.getCode()).toArray());
    }

    /**
     * 填写卡片的内容，有流程中的单据时不显示编辑
     */
    public void initProcess(OfferInfoCardBo bo) {
        Row row = bo.getPageRow();
        // Every value goes to the row index held by the bo, so the caller must have created that
        // row first.
        bo.getModel().setValue("offerid", row.getLong("id"), bo.getNewEntryRow());
        for (String field : CARD_FIELDS) {
            bo.getModel().setValue(field, row.get(field), bo.getNewEntryRow());
        }
        // Only the modify button of this one row is hidden; the values are filled either way.
        if (bo.isAppfileProcess()) {
            bo.getCardEntry().setChildVisible(false, bo.getNewEntryRow(), new String[]{"bar_modify"});
        }
    }
}
