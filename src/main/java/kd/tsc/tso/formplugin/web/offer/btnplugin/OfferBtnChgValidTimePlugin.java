/*
 * Drives changing an offer letter's valid time. beforeDoOperation only guards the chgvalidtime
 * operation so that a list allows at most one selected row. The verification and the dialog come
 * in afterDoOperation, once the operation reports success, through
 * OfferChgValidTimeService.canExecute and the base dispatch. Pass results are cached and open the
 * tso_changelettervalid modal for the first passed offer's letter. Its close callback reads the
 * cached result and the returned code to choose a message, then refreshes the view.
 */
package kd.tsc.tso.formplugin.web.offer.btnplugin;

import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Donothing;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.chgvalidtime.OfferChgValidTimeService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferChgValidTimeMultiLangConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSubmitMultiLangConstants;

/**
 * Offer Letter变更有效期前端逻辑
 *
 */
public class OfferBtnChgValidTimePlugin extends AbstractOfferButtonPlugin {

    private static final String CLOSE_CALLBACK_CHG_VALID_TIME = "chgValidTimeCloseCallBack";

    private final OfferChgValidTimeService service = OfferChgValidTimeService.getInstance();

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        if (!checkIsBtnChgValidTime(beforeDoOperationEventArgs)) {
            return;
        }
        IFormView view = getView();
        // 列表中只允许选择一条单据
        if (view instanceof IListView) {
            IListView listView = (IListView)view;
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            // For example, two selected rows cancel with a tip, while zero or one continue.
            if (selectedRows.size() > 1) {
                view.showTipNotification(OfferChgValidTimeMultiLangConstants.onlyOneOfferTip());
                beforeDoOperationEventArgs.setCancel(true);
                return;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        if ("chgvalidtime".equals(operateKey)) {
            // Verification runs only after a successful chgvalidtime operation. Because no event
            // is passed, an all-fail result just shows messages and cancels nothing.
            if (args.getOperationResult().isSuccess()) {
                OfferVerifyResult offerVerifyResult = service.canExecute(getSelectedOfferIdList());
                super.handleVerifyResult(offerVerifyResult);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (!HRStringUtils.equals(closedCallBackEvent.getActionId(), CLOSE_CALLBACK_CHG_VALID_TIME)) {
            return;
        }
        // The cache is read and cleared whatever code the modal returns.
        OfferVerifyResult verifyResultFromCache = getVerifyResultFromCache();
        // String.valueOf turns null return data into "null", which matches neither code, so that
        // case only refreshes.
        String letterAudit = String.valueOf(closedCallBackEvent.getReturnData());
        // "1" shows the submit success tip and "2" shows the valid-time success tip. A partial
        // pass replaces both with the result form of rejected offers.
        if (letterAudit.equals("1") || letterAudit.equals("2")) {
            if (checkIsPartSuccess(verifyResultFromCache)) {
                super.showBosOperateResultForm(verifyResultFromCache.getFailInfos());
            } else {
                if (letterAudit.equals("1")) {
                    this.getView().showSuccessNotification(OfferSubmitMultiLangConstants.submitSuccess());
                } else {
                    this.getView().showSuccessNotification(OfferChgValidTimeMultiLangConstants.changeValidTimeSuccess());
                }
            }
        }
        // The refresh runs every time this modal closes, even for unrecognised codes.
        this.getView().invokeOperation("refresh");
    }

    @Override
    protected void handleverifyresultAllfail(OfferVerifyResult offerVerifyResult) {
        super.handleverifyresultAllfail(offerVerifyResult);
    }

    @Override
    protected void handleVerifyResultPartSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultPartSuccess(offerVerifyResult);
        showChangeValidTimeForm(offerVerifyResult.getPassIds());
    }

    @Override
    protected void handleVerifyResultAllSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultAllSuccess(offerVerifyResult);
        showChangeValidTimeForm(offerVerifyResult.getPassIds());
    }

    private void showChangeValidTimeForm(final List<Long> passOfferIds) {
        BaseShowParameter changeValidTimeShowParam = new BaseShowParameter();
        changeValidTimeShowParam.setFormId("tso_changelettervalid");
        changeValidTimeShowParam.getOpenStyle().setShowType(ShowType.Modal);
        changeValidTimeShowParam.setCaption(ResManager.loadKDString("变更Offer Letter有效期", "OfferBtnChgValidTimePlugin_1", "tsc-tso-formplugin"));
        // 参数校验（其实走到这才是正常数据了，这里只是保证异常判断，让程序正常运行。）
        if (passOfferIds == null || passOfferIds.isEmpty()) {
            // A null or empty pass list raises a KDBizException whose message carries the class
            // name, so the modal is never opened.
            throw new KDBizException(this.getClass().getName() + "param error");
        }
        // Only the first passed offer is used, which matches the single-row rule for list views.
        // Its offerletter reference supplies the letter id handed to the modal.
        Long offerId = passOfferIds.get(0);
        DynamicObject offerInfo = OfferServiceHelper.getInstance().queryOne(offerId);
        DynamicObject letterObj = offerInfo.getDynamicObject("offerletter");
        changeValidTimeShowParam.setCustomParam("letterId", letterObj.getLong("id"));
        // 注入二开校验器
        changeValidTimeShowParam.setCustomParam("secondValidatorClass", "kd.tsc.tso.business.domain.moka.offer.validator.OfferChgValidTimeSecondValidator");
        // 设置关闭回调
        CloseCallBack closeCallBack = new CloseCallBack(this, CLOSE_CALLBACK_CHG_VALID_TIME);
        changeValidTimeShowParam.setCloseCallBack(closeCallBack);
        this.getView().showForm(changeValidTimeShowParam);
    }

    private boolean checkIsBtnChgValidTime(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        // Only Donothing operations keyed "chgvalidtime" pass. Any other source or key leaves the
        // operation untouched.
        Object source = beforeDoOperationEventArgs.getSource();
        if (!(source instanceof Donothing)) {
            return false;
        }
        Donothing donothing = (Donothing)source;
        return HRStringUtils.equals(donothing.getOperateKey(), "chgvalidtime");
    }
}
