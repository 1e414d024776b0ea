/*
 * Bundles the plugin, the form view and the before-operation event arguments that an offer bill
 * operation handler needs. Instances come from build(), and each setter returns this so the three
 * values can be chained. Fields left unset stay null, and nothing is checked.
 */
package kd.tsc.tso.formplugin.web.offer.infopage.model;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.IFormPlugin;

public class OfferBillModel {
    private IFormPlugin formPlugin;
    private IFormView formView;
    private BeforeDoOperationEventArgs operationEventArgs;

    public IFormView getFormView() {
        return formView;
    }

    public OfferBillModel setFormView(IFormView formView) {
        this.formView = formView;
        return this;
    }

    public IFormPlugin getFormPlugin() {
        return formPlugin;
    }

    public OfferBillModel setFormPlugin(IFormPlugin formPlugin) {
        this.formPlugin = formPlugin;
        return this;
    }

    public BeforeDoOperationEventArgs getOperationEventArgs() {
        return operationEventArgs;
    }

    public OfferBillModel setOperationEventArgs(BeforeDoOperationEventArgs operationEventArgs) {
        this.operationEventArgs = operationEventArgs;
        return this;
    }

    public static OfferBillModel build() {
        return new OfferBillModel();
    }
}
