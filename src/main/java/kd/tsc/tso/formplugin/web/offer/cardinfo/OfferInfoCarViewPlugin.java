/*
 * Switches the offer card view to edit status before data is bound, after the base class's own
 * pre-binding work.
 */
package kd.tsc.tso.formplugin.web.offer.cardinfo;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.form.cardentry.CardEntry;
import kd.tsc.tso.formplugin.web.offer.AbstractOfferDynamicFramePlugin;

/**
 * 录用信息列表
 */
public class OfferInfoCarViewPlugin extends AbstractOfferDynamicFramePlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        getView().setStatus(OperationStatus.EDIT);
        CardEntry cardEntry = this.getView().getControl("offer_entity");
        cardEntry.getItems().size();
    }
}
