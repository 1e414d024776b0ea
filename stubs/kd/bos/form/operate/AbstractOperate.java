/* Stand-in for the host platform: an operation of a form, with its key and name. */
package kd.bos.form.operate;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;

public abstract class AbstractOperate {

    private String operateKey;
    private ILocaleString operateName;
    private IFormView view;

    /** Called by the runtime when it builds the operation. */
    public void init(String operateKey, String operateName, IFormView view) {
        this.operateKey = operateKey;
        this.operateName = new LocaleString(operateName);
        this.view = view;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public ILocaleString getOperateName() {
        return operateName;
    }

    public IFormView getView() {
        return view;
    }
}
