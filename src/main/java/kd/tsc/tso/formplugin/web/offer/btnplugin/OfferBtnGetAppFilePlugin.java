/*
 * Opens the candidate view from an offer form when the "getappfile" button is used. Before the
 * operation it may require a permission on one list page. It also cancels when the offer, or for a
 * new offer the candidate passed in, is marked deleted. After the operation succeeds it builds the
 * candidate form's parameters from the offer's appfile reference and shows that form.
 */
package kd.tsc.tso.formplugin.web.offer.btnplugin;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.copy.OfferCopyService;
import kd.tsc.tso.common.util.OfferShowParamUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;

/**
 * @Description 查看候选人 按钮插件
 */
public class OfferBtnGetAppFilePlugin extends AbstractOfferButtonPlugin {


    /**
     * Returns early for any source that is not a Donothing keyed "getappfile", so the checks below
     * affect only this button.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        if (!(source instanceof Donothing)) {
            return;
        }
        Donothing donothing = (Donothing) source;
        //只处理 查看候选人按钮的情况
        if (!HRStringUtils.equals(donothing.getOperateKey(), "getappfile")){
            return;
        }
        String formId = this.getView().getFormShowParameter().getFormId();
        //如果是somk offer管理页面 校验查看候选人权限
        if(HRStringUtils.equals(formId,"tso_somk_waitofferbase")){
            boolean hasPermission = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),getView().getFormShowParameter().getAppId(),"tsrsc_appfile_viewmabr","47150e89000000ac");
            if(!hasPermission) {
                this.getView().showErrorNotification(ResManager.loadKDString("无“Offer管理列表-待申请”的“查看候选人”权限，请联系管理员。", "OfferBtnGetAppFilePlugin_2", "tsc-tso-formplugin"));
                args.setCancel(true);
                return ;
            }
        }

        //校验Offer或候选人是否被删除
        boolean isCopyFlag=isViewFromCopy();
        if (getView().getFormShowParameter().getStatus() != OperationStatus.ADDNEW
                && getModel().getDataEntity().getLong("id") != 0L
                && !isCopyFlag) {
            DynamicObject offerDy = OfferServiceHelper.getInstance().queryOne(getModel().getDataEntity().getPkValue());
            if (offerDy.getBoolean("isdelete")){
                getView().showTipNotification(ResManager.loadKDString("Offer不存在，请刷新数据。", "OfferBtnGetAppFilePlugin_0", "tsc-tso-formplugin"));
                args.setCancel(true);
            }
        } else if (getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
            // Without an appfile parameter the operation is cancelled with no message. The value
            // is parsed from its string form, so a non-numeric value makes Long.parseLong throw
            // NumberFormatException.
            Object appfileId = getView().getFormShowParameter().getCustomParam("appfile");
            if (appfileId == null) {
                args.setCancel(true);
                return ;
            }

            DynamicObject appfileDy = AppFileHelper.queryOne(Long.parseLong(String.valueOf(appfileId)));
            // An empty lookup also cancels silently; only a found record with isdelete set gets a
            // tip.
            if (HRObjectUtils.isEmpty(appfileDy)){
                args.setCancel(true);
                return ;
            }
            if (appfileDy.getBoolean("isdelete")){
                getView().showTipNotification(ResManager.loadKDString("候选人已被删除，请刷新数据。", "OfferBtnGetAppFilePlugin_1", "tsc-tso-formplugin"));
                args.setCancel(true);
            }
        }
    }

    /**
     * Treats the event source as a FormOperate to read its key; only a successful "getappfile"
     * opens the candidate form.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();

        // 执行的操作标识
        String operateKey = source.getOperateKey();

        if(HRStringUtils.equals("getappfile",operateKey) && args.getOperationResult().isSuccess()){
            // The appfile reference on the data entity supplies the id that OfferShowParamUtils
            // combines with this page id; offerauditno travels along as a custom parameter.
            DynamicObject appFile = getModel().getDataEntity(true).getDynamicObject("appfile");
            FormShowParameter appFileParam = OfferShowParamUtils.getAppFileParam(appFile.getLong("id"), this.getView().getPageId());
            appFileParam.setCustomParam("offerauditno",getModel().getValue("offerauditno"));
            // Takes the app id from the parent view when one exists; otherwise the helper's
            // setting stays.
            IFormView parentView = getView().getParentView();
            if(parentView != null){
                appFileParam.setAppId(parentView.getFormShowParameter().getAppId());
            }

            // If this offer page was opened with fromPage "appFilePage", the candidate form is
            // told it comes from createOfferPage.
            if(HRStringUtils.equals(getView().getFormShowParameter().getCustomParam("fromPage"), "appFilePage")) {
                appFileParam.setCustomParam("fromPage","createOfferPage");
            }

            getView().showForm(appFileParam);
        }
    }

    /**
     * Asks OfferCopyService whether this view was opened as a copy; a true result skips the
     * deletion check in beforeDoOperation.
     */
    private boolean isViewFromCopy() {
        return OfferCopyService.getInstance().isViewFromCopy(getView());
    }
}
