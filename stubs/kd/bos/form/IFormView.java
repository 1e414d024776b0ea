/* Stand-in for the host platform: an open form as its plug-ins see it. */
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    IFormView getParentView();

    /** Another open form of the session, by its page id. */
    IFormView getView(String pageId);

    IFormView getViewNoPlugin(String pageId);

    String getPageId();

    String getEntityId();

    <T> T getService(Class<T> type);

    OperationStatus getStatus();

    void setStatus(OperationStatus status);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateView();

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showErrorNotification(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showOperationResult(OperationResult result, String title);

    void showForm(FormShowParameter parameter);

    void returnDataToParent(Object data);

    void close();

    OperationResult invokeOperation(String operateKey);

    /** Sends another form's pending actions with this one's response; here every action takes effect at once. */
    void sendFormAction(IFormView view);
}
