/*
 * Holds what is entered when an Offer is abandoned: the chosen reason as a full data record and
 * free text. It is a plain holder with no checks, so either field may be null.
 */
package kd.tsc.tso.business.domain.offer.bo;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 废弃Offer时填写的原因
 */
public class OfferAbandonBO {

    private DynamicObject abandonReason;
    private String abandonReasonDesc;

    public DynamicObject getAbandonReason() {
        return abandonReason;
    }

    public void setAbandonReason(DynamicObject abandonReason) {
        this.abandonReason = abandonReason;
    }

    public String getAbandonReasonDesc() {
        return abandonReasonDesc;
    }

    public void setAbandonReasonDesc(String abandonReasonDesc) {
        this.abandonReasonDesc = abandonReasonDesc;
    }
}
