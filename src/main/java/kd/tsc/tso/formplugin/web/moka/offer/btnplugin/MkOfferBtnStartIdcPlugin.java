/*
 * Drives the start-induction button for offers in two phases. Before the operation, it filters to
 * the startinduction Donothing operation, cancels when the batch limit is exceeded, and cancels
 * with a tip when the certificate check fails for the number of selected offers. After the
 * operation succeeds, it verifies the same selection with the induction service and passes the
 * result to the base-class handler. The overridden outcome hooks then finish the induction and
 * report each case. A partial or full success ends with a list refresh.
 */
package kd.tsc.tso.formplugin.web.moka.offer.btnplugin;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.entity.operate.Donothing;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.moka.offer.induction.MkOfferStartInductionService;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tso.common.constants.offer.multilanguage.InductionOpMultiLangConstants;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;
import kd.tsc.tspr.business.domain.util.ValidateUtils;

import org.apache.commons.lang3.tuple.Pair;

/**
 * <p>
 * 开始入职操作
 * </p>
 *
 */
public class MkOfferBtnStartIdcPlugin extends AbstractOfferButtonPlugin {

    /**
     * A single shared service instance both verifies the selected offers and finishes the
     * induction.
     */
    private static final MkOfferStartInductionService inductionService = MkOfferStartInductionService.getInstance();
    private static final Log LOG = LogFactory.getLog(MkOfferBtnStartIdcPlugin.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        if (!checkIsBtnStartIdc(beforeDoOperationEventArgs)) {
            return;
        }
        // 超过批量最大值时中断操作
        if (checkExceedBatchMax(beforeDoOperationEventArgs)) {
            // Cancelling here stops the operation before the certificate check runs.
            beforeDoOperationEventArgs.setCancel(true);
            return;
        }
        // The number of selected ids is what the certificate check below is evaluated against.
        List<Long> selectedOfferIdList = getSelectedOfferIdList();
        // 校验证书
        Pair<Boolean, String> validateVerifyCert = ValidateUtils
            .validateVerifyCert("1WXB5G9/BL46", "hom_onbrdpersonlist", selectedOfferIdList.size());
        // The whole pair is logged, both the pass flag and the message.
        LOG.info("MkOfferStartInductionService.canExecute validateVerifyCert {}", validateVerifyCert);
        // A failed certificate check shows its message as a tip and cancels the operation.
        if (!validateVerifyCert.getLeft()) {
            getView().showTipNotification(validateVerifyCert.getRight());
            beforeDoOperationEventArgs.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 开始入职操作成功后再进行校验
        String operateKey = args.getOperateKey();
        // Verification runs only once the operation result reports success, and only for the
        // startinduction key.
        if ("startinduction".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // The selection is read again here, so it must still match the rows chosen before the
            // operation.
            OfferVerifyResult offerVerifyResult = inductionService.canExecute(getSelectedOfferIdList());
            super.handleVerifyResult(offerVerifyResult);
        }

    }

    private boolean checkIsBtnStartIdc(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        Object source = beforeDoOperationEventArgs.getSource();
        if (!(source instanceof Donothing)) {
            return false;
        }
        Donothing donothing = (Donothing)source;
        // A Donothing source with any other operate key is treated as a different button.
        return HRStringUtils.equals(donothing.getOperateKey(), "startinduction");
    }

    @Override
    protected void handleverifyresultAllfail(OfferVerifyResult offerVerifyResult) {
        List<VerifyOfferFailedInfo> verifyOfferFailedInfos = offerVerifyResult.getFailInfos();
        Map<String, List<VerifyOfferFailedInfo>> groupByInfo =
            verifyOfferFailedInfos.stream().collect(Collectors.groupingBy(VerifyOfferFailedInfo::getFailedReason));
        // Failures are grouped by reason. With several distinct reasons, every failure is listed
        // in the result form. With one reason, only the first failure's message is shown as a tip;
        // for example, three offers failing for the same reason produce a single tip.
        if (groupByInfo.size() > 1) {
            showBosOperateResultForm(verifyOfferFailedInfos);
        } else {
            VerifyOfferFailedInfo verifyOfferFailedInfo = verifyOfferFailedInfos.get(0);
            getView().showTipNotification(verifyOfferFailedInfo.getFailedMsg());
        }
    }

    @Override
    protected void handleVerifyResultPartSuccess(OfferVerifyResult offerVerifyResult) {
        // The base-class handling runs before the induction is completed.
        super.handleVerifyResultPartSuccess(offerVerifyResult);
        // 开始入职操作
        doStartInduction(offerVerifyResult);
    }

    @Override
    protected void handleVerifyResultAllSuccess(OfferVerifyResult offerVerifyResult) {
        // Same order as the partial case: base handling first, then completion.
        super.handleVerifyResultAllSuccess(offerVerifyResult);
        // 开始入职操作
        doStartInduction(offerVerifyResult);
    }

    private void doStartInduction(OfferVerifyResult offerVerifyResult) {
        // The induction is completed from the verify result before anything is reported to the
        // user.
        inductionService.endStartInduction(offerVerifyResult);
        // When the result is only partly successful, the failures are listed instead of a success
        // message.
        if (super.checkIsPartSuccess(offerVerifyResult)) {
            super.showBosOperateResultForm(offerVerifyResult.getFailInfos());
        } else {
            getView().showSuccessNotification(InductionOpMultiLangConstants.successIdcStart());
        }

        // The refresh runs in both branches, so the list shows the new state either way.
        getView().invokeOperation("refresh");
    }
}
