/*
 * Carries a form plugin, its view and the arguments of a before-operation event as one value so
 * they can be handed on together. Each setter returns the same instance, so calls chain after
 * build(), for example build().setFormView(v).setOperationEventArgs(args). Fields that are never
 * set stay null.
 */
package kd.tsc.tso.formplugin.web.offer.letter.change.model;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.IFormPlugin;

public class LetterChangeBillModel {
    // 父表单
    private IFormPlugin formPlugin;
    private IFormView formView;
    // 操作事件
    private BeforeDoOperationEventArgs operationEventArgs;


    public IFormView getFormView() {
        return formView;
    }

    public LetterChangeBillModel setFormView(IFormView formView) {
        this.formView = formView;
        return this;
    }

    public IFormPlugin getFormPlugin() {
        return formPlugin;
    }

    public LetterChangeBillModel setFormPlugin(IFormPlugin formPlugin) {
        this.formPlugin = formPlugin;
        return this;
    }

    public BeforeDoOperationEventArgs getOperationEventArgs() {
        return operationEventArgs;
    }

    public LetterChangeBillModel setOperationEventArgs(BeforeDoOperationEventArgs operationEventArgs) {
        this.operationEventArgs = operationEventArgs;
        return this;
    }

    /**
     * Only creates an empty instance; no setter has to be called first.
     */
    public static LetterChangeBillModel build(){
        return new LetterChangeBillModel();
    }

}
