/*
 * Holds the inputs for rendering one offer's card: the form view, the offer id, the loaded offer
 * record and a plugin name. Every setter returns the same instance, so callers get an instance
 * from build() and chain the setters. Nothing is validated, and any field left unset stays null.
 */
package kd.tsc.tso.formplugin.web.offer.cardinfo.model;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public class OfferInfoCardModel {

    private IFormView view;
    private Long offerId;
    private DynamicObject offerObj;
    private String pluginName;

    public IFormView getView() {
        return view;
    }

    public OfferInfoCardModel setView(IFormView view) {
        this.view = view;
        return this;
    }

    public Long getOfferId() {
        return offerId;
    }

    public OfferInfoCardModel setOfferId(Long offerId) {
        this.offerId = offerId;
        return this;
    }

    public DynamicObject getOfferObj() {
        return offerObj;
    }

    public OfferInfoCardModel setOfferObj(DynamicObject offerObj) {
        this.offerObj = offerObj;
        return this;
    }

    public String getPluginName() {
        return pluginName;
    }

    public OfferInfoCardModel setPluginName(String pluginName) {
        this.pluginName = pluginName;
        return this;
    }

    public static OfferInfoCardModel build() {
        return new OfferInfoCardModel();
    }
}
