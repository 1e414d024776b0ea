/*
 * Handles the "getappfile" toolbar operation on an induction collaboration form, which opens the
 * candidate's application file. beforeDoOperation acts only on a Donothing operation with that
 * key. It first checks that the user may view the application file form, then cancels the
 * operation if the backing record is marked deleted. In non-new status that record is the
 * induction record; in new status it is the application file passed in the custom param "appfile".
 * On success, afterDoOperation resolves the application file id the same two ways and calls
 * showAppFileForm to open that file read-only.
 */
package kd.tsc.tso.formplugin.web.offer.integrated;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;

/**
 * 入职协同工具栏点击查看候选人
 */
public class InductionBtnGetAppFilePlugin extends AbstractOfferButtonPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // Only Donothing operations are of interest; any other operation source passes through
        // with no checks.
        Object source = args.getSource();
        if (!(source instanceof Donothing)) {
            return;
        }

        Donothing donothing = (Donothing)args.getSource();
        // The key filter keeps these checks off every other Donothing button on the same toolbar.
        if (!HRStringUtils.equals(donothing.getOperateKey(), "getappfile")) {
            return;
        }

        // 查询用户有没有“候选人”权限
        boolean hasPermission = PermissionServiceHelper.checkPermission(
                RequestContext.get().getCurrUserId(),
                getView().getFormShowParameter().getAppId(),
                "tsrsc_appfile_viewmabr",
                "47150e89000000ac");
        // A user without the permission gets an error and a cancelled operation, and the deletion
        // checks below are skipped.
        if (!hasPermission) {
            getView().showErrorNotification(ResManager.loadKDString("无“入职协同”的“查看候选人”权限，请联系管理员。", "InductionBtnGetAppFilePlugin_2", "tsc-tso-formplugin"));
            args.setCancel(true);
            return;
        }

        // 非新增状态下，校验入职信息数据是否被删除
        if (getView().getFormShowParameter().getStatus() != OperationStatus.ADDNEW && getModel().getDataEntity().getLong("id") != 0L) {
            // Reloads the induction record by the form's id, so a delete made elsewhere after this
            // form was loaded is still caught.
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tso_inductioninfo");
            DynamicObject dynamicObject = serviceHelper.queryOne(getModel().getDataEntity().getLong("id"));
            // Deletion is a flag on the record, so a deleted record still loads and is tested
            // through isdelete.
            if (dynamicObject.getBoolean("isdelete")) {
                getView().showTipNotification(ResManager.loadKDString("入职协同已被删除，请刷新数据。", "InductionBtnGetAppFilePlugin_0", "tsc-tso-formplugin"));
                args.setCancel(true);
            }
        } else if (getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
            // A new form has no stored record, so the check falls to the application file id the
            // opener passed as "appfile". A form not in new status whose id is 0 matches neither
            // branch and is not checked.
            Object appfileId = getView().getFormShowParameter().getCustomParam("appfile");
            // Without an application file id there is nothing to open, so the operation is
            // cancelled with no message.
            if (appfileId == null) {
                args.setCancel(true);
                return;
            }
            // 新增状态下，校验应聘档案是否被删除
            DynamicObject appfileDy = AppFileHelper.queryOne(Long.parseLong(String.valueOf(appfileId)));
            // A file that cannot be found cancels silently.
            if (HRObjectUtils.isEmpty(appfileDy)) {
                args.setCancel(true);
                return;
            }
            if (appfileDy.getBoolean("isdelete")) {
                getView().showTipNotification(ResManager.loadKDString("候选人已被删除，请刷新数据。", "InductionBtnGetAppFilePlugin_1",
                        "tsc-tso-formplugin"));
                args.setCancel(true);
                return;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // The source is cast to FormOperate because the operation key is read from it.
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();

        if (!HRStringUtils.equals("getappfile", operateKey)) {
            return;
        }

        // 操作成功
        if (args.getOperationResult().isSuccess()) {
            // 新增状态下，直接用传入的应聘档案id跳转到应聘档案页面
            if (getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
                // In new status the opener's "appfile" param is the only source of the file id,
                // and the current pageId is passed so the new tab's pageId is tied to this page.
                showAppFileForm(getCustomParam("appfile"), getView().getPageId());
                return;
            }

            // 除了新增状态，其余状态通过找到应聘档案直接跳转查询候选人
            HRBaseServiceHelper inductionHelper = new HRBaseServiceHelper("tso_inductioninfo");
            // Loads only id, isdelete and appfile, because the appfile reference is the only field
            // needed to find the file.
            DynamicObject inductionInfo = inductionHelper.queryOne("id,isdelete,appfile", getModel().getValue("id"));

            DynamicObject appFile = inductionInfo.getDynamicObject("appfile");
            // An induction record with no linked application file opens nothing.
            if (HRObjectUtils.isEmpty(appFile)) {
                return;
            }
            showAppFileForm(appFile.getLong("id"), getView().getPageId());
        }
    }

    /**
     * 传入应聘档案id，在新标签页以查看状态打开应聘档案页面
     */
    private void showAppFileForm(long appFileId, String pageId) {
        // Opens the application file form in a new main tab on the given record. It is read-only,
        // with all buttons hidden and parent_key "inductionform" set.
        BaseShowParameter appFileParam = new BaseShowParameter();
        appFileParam.setPkId(appFileId);
        appFileParam.setFormId("tsrsc_appfile_viewmabr");
        // MainNewTabPage puts the file in its own tab in the main window instead of a dialog over
        // the induction form.
        appFileParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 应聘档案主键+当前pageId+表单标识
        appFileParam.setPageId(appFileId + pageId + "tsrsc_appfile_viewmabr");
        // VIEW status opens the file read-only.
        appFileParam.setStatus(OperationStatus.VIEW);

        // 隐藏所有按钮
        appFileParam.setCustomParam("isHideAllBtn", Boolean.TRUE);
        // 设置isMinPage标识
        appFileParam.setCustomParam("isMinPage", Boolean.TRUE);
        // 父页面标识符
        appFileParam.setCustomParam("parent_key", "inductionform");
        // 如果是从应聘档案页面跳转过来的，设置来源标识。
        if (HRStringUtils.equals(getView().getFormShowParameter().getCustomParam("fromPage"), "appFilePage")) {
            // The source marker is passed on only when this form was itself opened from the
            // application file page ("appFilePage").
            appFileParam.setCustomParam("fromPage", "createInducInfoPage");
        }
        getView().showForm(appFileParam);
    }
}
