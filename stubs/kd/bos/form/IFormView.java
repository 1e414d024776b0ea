/* Stand-in for the host platform: an open form as its plug-ins see it. */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    IFormView getParentView();

    String getPageId();

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showErrorNotification(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showForm(FormShowParameter parameter);

    void returnDataToParent(Object data);

    void close();

    OperationResult invokeOperation(String operateKey);
}
