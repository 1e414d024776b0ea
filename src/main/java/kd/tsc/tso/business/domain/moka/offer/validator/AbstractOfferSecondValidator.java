/*
 * Base class for the checks that run again when the operation of a confirm dialog is about to
 * execute. The default doValidator reads the offer ids recorded as passing when the dialog opened,
 * hands them to the subclass's verify, and cancels the operation only when the result is all-fail.
 * Subclasses either supply verify alone or override doValidator to collect ids elsewhere.
 * handleverifyresultAllfail turns the failures into either one tip or an operation result form.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

/**
 * 二次校验：弹窗确认时重新校验打开弹窗时通过的Offer（pass_offers），全部不通过则取消并提示
 */
public abstract class AbstractOfferSecondValidator implements SecondValidatorInterface {

    @Override
    public void doValidator(IFormView view, BeforeDoOperationEventArgs args, String operateKey) {
        String passOffers = view.getFormShowParameter().getCustomParam("pass_offers");
        // A dialog opened without the parameter gives an empty list, which is still passed to
        // verify.
        List<Long> offerIds = passOffers == null ? new ArrayList<>()
            : SerializationUtils.fromJsonStringToList(passOffers, Long.class);
        OfferVerifyResult offerVerifyResult = verify(offerIds);
        if (OfferVerifyResultEnum.getEnumByCode(offerVerifyResult.getResultType()) == OfferVerifyResultEnum.ALL_FAIL) {
            args.setCancel(true);
            handleverifyresultAllfail(offerVerifyResult, view);
        }
    }

    /**
     * 按钮服务的校验
     */
    protected abstract OfferVerifyResult verify(List<Long> offerIds);

    /**
     * 全部校验失败的提示：原因相同时提示第一条，原因不同时显示操作结果
     */
    public void handleverifyresultAllfail(OfferVerifyResult offerVerifyResult, IFormView view) {
        List<VerifyOfferFailedInfo> failInfos = offerVerifyResult.getFailInfos();
        // An all-fail result with no failure entries gets only a generic tip.
        if (failInfos.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("操作失败", "AbstractOfferSecondValidator_0", "tsc-tso-business"));
            return;
        }
        // Grouping by reason decides the message form: one distinct reason, however many records
        // share it, needs only one tip.
        Map<String, List<VerifyOfferFailedInfo>> groupByReason = failInfos.stream()
            .collect(Collectors.groupingBy(VerifyOfferFailedInfo::getFailedReason));
        if (groupByReason.size() == 1) {
            // Only the first entry's message is shown, since every entry has the same reason.
            view.showTipNotification(failInfos.get(0).getFailedMsg());
            return;
        }
        // The success count is always 0 because this path handles only all-fail results; for
        // example, three failures give a total of 3, success 0 and failure 3.
        String title = String.format(ResManager.loadKDString("共%s条数据，成功%s条，失败%s条。",
            "AbstractOfferSecondValidator_1", "tsc-tso-business"), failInfos.size(), 0, failInfos.size());
        // Each line puts the record number first, then its message.
        List<String> errorMsgs = failInfos.stream().map(info -> info.getBillNo() + ":" + info.getFailedMsg())
            .collect(Collectors.toList());
        view.showForm(GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(title, errorMsgs, false));
    }
}
