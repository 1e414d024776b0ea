/*
 * Handles the offer "delete" button in both list and card views. beforeDoOperation stops the click
 * when the batch is too large or when an offer with salarytype "2" fails the salary permission
 * check. After the operation succeeds, a list view first runs the delete service's verification
 * and hands the result to the base class, while other views ask for confirmation at once. The
 * confirmation answer arrives in confirmCallBack, which checks the delete permission, deletes the
 * offers that passed verification, reports the outcome and refreshes the view.
 */
package kd.tsc.tso.formplugin.web.offer.moka.btnplugin;

import java.text.MessageFormat;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.business.domain.offer.service.btnservice.delete.OfferBaseDeleteService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDeleteMultiLangConstants;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * description: Offer 删除按钮
 */
public class OfferBtnDeletePlugin extends AbstractOfferButtonPlugin {


    /**
     * Callback id shared by every delete confirmation dialog and checked in confirmCallBack, so
     * answers to other dialogs are ignored.
     */
    private static final String KEY_CONFIRM_CALLBACK_DELETE = "deleteOfferConfirm";

    static {
        // Adds "delete" to the operate keys inherited from the base plugin, once per class load.
        OPERATE_KEY.add("delete");
    }

    //删除service
    private OfferBaseDeleteService deleteService = OfferBaseDeleteService.getInstance();


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        // Only a Donothing-sourced "delete" click is checked; all other operations pass through
        // untouched.
        if (!checkIsBtnDelete(beforeDoOperationEventArgs)) {
            return;
        }
        if (checkExceedBatchMax(beforeDoOperationEventArgs)) {
            return;
        }

        //校验是否有权限，无权限的不允许删除
        List<Long> ids = getSelectedOfferIdList();
        // Loads only the salarytype field for the selected ids; with nothing selected the query
        // yields no rows and no check runs.
        DynamicObject[] offerInfos = OfferServiceHelper.getInstance().query("salarytype", new QFilter[]{new QFilter("id", "in", ids)});
        for (DynamicObject offerInfo : offerInfos) {
            // Only offers with salarytype "2" need the extra salary permission check against
            // "tso_somk_waitofferbase"; the first non-empty message cancels the operation and
            // skips the remaining offers.
            if ("2".equals(offerInfo.getString("salarytype"))) {
                String message = new OfferSalaryService().verifyHasPerm(offerInfo.getLong("id"), "tso_somk_waitofferbase");
                if (!HRStringUtils.isEmpty(message)) {
                    getView().showErrorNotification(message);
                    beforeDoOperationEventArgs.setCancel(true);
                    return;
                }
            }
        }


    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        // Reacts only to a successful "delete" operation, so a cancelled or failed one shows no
        // dialog.
        if ("delete".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // A list view verifies the selection first and lets the base class act on the result;
            // any other view shows the confirmation directly, e.g. with 3 selected ids the text is
            // formatted with 3.
            if (this.getView() instanceof IListView) {
                OfferVerifyResult offerVerifyResult = deleteService.canExecute(getSelectedOfferIdList());
                super.handleVerifyResult(offerVerifyResult);
            } else {
                this.getView().showConfirm(String.format(OfferDeleteMultiLangConstants.confirmDeleteOffer(), getSelectedOfferIdList().size()), MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener(KEY_CONFIRM_CALLBACK_DELETE, this));
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Answers from other dialogs and any answer other than Yes end here without deleting.
        if (!HRStringUtils.equals(messageBoxClosedEvent.getCallBackId(), KEY_CONFIRM_CALLBACK_DELETE)) {
            return;
        }
        // 删除确认回调
        if (messageBoxClosedEvent.getResult() != MessageBoxResult.Yes) {
            return;
        }
        String entityId = "";
        // The entity to check permission on is the bill form behind a list, or the form itself for
        // a card view.
        if (getView().getFormShowParameter() instanceof ListShowParameter) {
            entityId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
        } else {
            entityId = getView().getFormShowParameter().getFormId();
        }
        // Checks the fixed permission item in the "tsrsc" app for the current user; on failure the
        // form's display name is read from bos_formmeta by number for the error text.
        if(!PermissionServiceHelper.checkPermission(TSCRequestContext.getUserId(), "tsrsc", entityId, "4715e1f1000000ac")){
            HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_formmeta");
            DynamicObject dynamicObject = helper.queryOne(new QFilter("number", "=", entityId).toArray());
            String format = MessageFormat.format(OfferDeleteMultiLangConstants.noPermError(), dynamicObject.getString("name"));
            getView().showErrorNotification(format);
            return;
        }
        // Verification result read back from the base class; only its pass ids are deleted, and
        // the operation name from the base class goes with them.
        OfferVerifyResult offerVerifyResult = super.getVerifyResultFromCache();
        //进行删除操作返回是否成功
        boolean deleteFlag = deleteService.deleteOfferAndSendMq(offerVerifyResult.getPassIds(), super.getOperateName());
        // A failed delete shows one error and skips the refresh, leaving the list and selection as
        // they were.
        if (!deleteFlag) {
            getView().showErrorNotification(OfferDeleteMultiLangConstants.deleteFail());
            return;
        }
        // When only part of the selection passed, the failure details go to the operation result
        // form instead of a success notice.
        if (checkIsPartSuccess(offerVerifyResult)) {
            super.showBosOperateResultForm(offerVerifyResult.getFailInfos());
        } else {
            this.getView().showSuccessNotification(OfferDeleteMultiLangConstants.deleteSuccess());
        }
        // A list is refreshed and its selection cleared so deleted rows are not left selected; a
        // card view runs its "refresh" operation.
        if (this.getView() instanceof IListView) {
            IListView listView = (IListView) getView();
            listView.refresh();
            listView.clearSelection();
        } else {
            getView().invokeOperation("refresh");
        }
    }


    @Override
    protected void handleverifyresultAllfail(OfferVerifyResult offerVerifyResult) {
        super.handleverifyresultAllfail(offerVerifyResult);
    }

    @Override
    protected void handleVerifyResultPartSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultPartSuccess(offerVerifyResult);
        // Asks for confirmation after partial success; the count is the whole selection, not only
        // the ids that passed.
        this.getView().showConfirm(String.format(OfferDeleteMultiLangConstants.confirmDeleteOffer(), getSelectedOfferIdList().size()), MessageBoxOptions.OKCancel,
                new ConfirmCallBackListener(KEY_CONFIRM_CALLBACK_DELETE, this));
    }


    @Override
    protected void handleVerifyResultAllSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultPartSuccess(offerVerifyResult);
        this.getView().showConfirm(String.format(OfferDeleteMultiLangConstants.confirmDeleteOffer(), getSelectedOfferIdList().size()), MessageBoxOptions.OKCancel,
                new ConfirmCallBackListener(KEY_CONFIRM_CALLBACK_DELETE, this));
    }


    /**
     * Returns true only for a Donothing operation whose key is "delete".
     */
    private boolean checkIsBtnDelete(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        Object source = beforeDoOperationEventArgs.getSource();
        if (!(source instanceof Donothing)) {
            return false;
        }
        Donothing donothing = (Donothing) source;
        return HRStringUtils.equals(donothing.getOperateKey(), "delete");
    }


}
