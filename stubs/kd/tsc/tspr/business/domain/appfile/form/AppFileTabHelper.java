/*
 * Replacement of the recruitment pre-hire app: the pages of an application file shown inside another page's tab or
 * panel: the resume (tspr_appres), the original resume file (tspr_originalresume) and the interview evaluations
 * (tspr_interviewassess).
 */
package kd.tsc.tspr.business.domain.appfile.form;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

public final class AppFileTabHelper {

    private AppFileTabHelper() {
    }

    /** Shows the original file of the resume in the panel of the tab. */
    public static void previewOriginalResume(long appFileId, String tabKey, DynamicObject appRes, String panelKey,
        IFormView view, boolean editable) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tspr_originalresume");
        parameter.setCustomParam("appfile", appFileId);
        parameter.setCustomParam("appres", appRes == null ? null : appRes.getPkValue());
        show(view, parameter, panelKey, editable ? OperationStatus.EDIT : OperationStatus.VIEW);
    }

    /** Shows the resume in the tab; a caption, when given, titles the page. */
    public static void showAppResPage(String tabKey, String caption, AbstractFormPlugin plugin, DynamicObject appRes,
        OperationStatus status) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tspr_appres");
        parameter.setPkId(appRes == null ? null : appRes.getPkValue());
        if (caption != null && !caption.isEmpty()) {
            parameter.setCaption(caption);
        }
        show(plugin.getView(), parameter, tabKey, status);
    }

    /** Shows the interview evaluations of the application file in the panel. */
    public static void initInterviewAssessTab(String panelKey, long appFileId, IFormView view, boolean editable) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tspr_interviewassess");
        parameter.setCustomParam("appfile", appFileId);
        show(view, parameter, panelKey, editable ? OperationStatus.EDIT : OperationStatus.VIEW);
    }

    private static void show(IFormView view, FormShowParameter parameter, String targetKey, OperationStatus status) {
        parameter.setStatus(status);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(targetKey);
        view.showForm(parameter);
    }
}
