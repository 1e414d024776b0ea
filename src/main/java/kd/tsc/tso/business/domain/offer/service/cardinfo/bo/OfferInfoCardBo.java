/*
 * Carries what OfferStrategyControl.initProcess needs: the card entry control, its data model, the
 * row index to fill, the queried Offer row and whether the candidate has a bill in process. Each
 * setter returns the same object so calls can be chained after build(). Nothing is checked, so
 * fields that are never set stay null, zero or false.
 */
package kd.tsc.tso.business.domain.offer.service.cardinfo.bo;

import kd.bos.algo.Row;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.cardentry.CardEntry;

/**
 * 录用信息卡片的一行：卡片分录、新行号和该行的Offer数据
 */
public class OfferInfoCardBo {

    private int newEntryRow;
    private CardEntry cardEntry;
    private IDataModel model;
    private boolean appfileProcess;
    private Row pageRow;

    /**
     * Each call returns a new, empty instance.
     */
    public static OfferInfoCardBo build() {
        return new OfferInfoCardBo();
    }

    public int getNewEntryRow() {
        return newEntryRow;
    }

    public OfferInfoCardBo setNewEntryRow(int newEntryRow) {
        this.newEntryRow = newEntryRow;
        return this;
    }

    public CardEntry getCardEntry() {
        return cardEntry;
    }

    public OfferInfoCardBo setCardEntry(CardEntry cardEntry) {
        this.cardEntry = cardEntry;
        return this;
    }

    public IDataModel getModel() {
        return model;
    }

    public OfferInfoCardBo setModel(IDataModel model) {
        this.model = model;
        return this;
    }

    /** 候选人是否有流程中的申报单据 */
    public boolean isAppfileProcess() {
        return appfileProcess;
    }

    public OfferInfoCardBo setAppfileProcess(boolean appfileProcess) {
        this.appfileProcess = appfileProcess;
        return this;
    }

    public Row getPageRow() {
        return pageRow;
    }

    public OfferInfoCardBo setPageRow(Row pageRow) {
        this.pageRow = pageRow;
        return this;
    }
}
