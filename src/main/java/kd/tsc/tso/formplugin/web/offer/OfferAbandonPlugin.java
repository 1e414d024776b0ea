/*
 * A dialog for abandoning offers. The user must choose a reason, and a description is also
 * required when the reason is "other". An optional second validator, chosen by a show parameter,
 * may add checks. After the ok operation, a confirm box names how many offers are affected. On
 * Yes, the parent view's selection is verified: if every offer fails, the failures are shown;
 * otherwise the serialized verify result is stored in the parent's page cache, an OfferAbandonBO
 * is returned to the parent, and the dialog closes.
 */
package kd.tsc.tso.formplugin.web.offer;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tso.business.domain.moka.offer.validator.OfferBaseAbandonSecondValidator;
import kd.tsc.tso.business.domain.moka.offer.validator.OfferSecondValidatorFactory;
import kd.tsc.tso.business.domain.moka.offer.validator.SecondValidatorInterface;
import kd.tsc.tso.business.domain.offer.bo.OfferAbandonBO;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.btnservice.abandon.OfferBaseAbandonService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferAbandonMultiLangConstants;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;
import kd.tsc.tso.common.util.OfferUtils;

/**
 * 废弃Offer：填写废弃原因并确认
 *
 */

public class OfferAbandonPlugin extends HRDynamicFormBasePlugin {

    private final static String BTN_OK = "btn_ok";
    /**
     * This id links the confirm box opened in afterDoOperation to its handling in confirmCallBack.
     */
    private final static String KEY_ABANDON_OFFER_CONFIRM = "abandonOfferConfirm";
    private final static OfferBaseAbandonService abandonService = OfferBaseAbandonService.getInstance();


    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Button btnOk = this.getControl(BTN_OK);
        // The plugin listens to the ok button's clicks itself.
        btnOk.addClickListener(this);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs eventArgs) {
        super.beforeDoOperation(eventArgs);
        DynamicObject abandonReason = (DynamicObject)this.getModel().getValue("abandonreason");
        // A reason is mandatory; without one the operation is cancelled before any further checks
        // run.
        if (abandonReason == null) {
            eventArgs.setCancel(true);
            this.getView().showTipNotification(OfferAbandonMultiLangConstants.noAbandonReasonError());
            return;
        }
        if (OfferUtils.abandonReasonIsOth(abandonReason)) {
            String abandonReasonDesc = String.valueOf(this.getModel().getValue("abandondesc"));
            // For the "other" reason, an empty description or a single space is rejected. Unlike
            // the missing-reason case, this path does not return, so the second validator below
            // still runs.
            if (HRStringUtils.isEmpty(abandonReasonDesc) || HRStringUtils.equals(" ", abandonReasonDesc)) {
                eventArgs.setCancel(true);
                this.getView().showTipNotification(OfferAbandonMultiLangConstants.noAbandonOthReasonError());
            }
        }
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object secondValidatorClass = formShowParameter.getCustomParam("secondValidatorClass");
        // A missing parameter becomes the text "null" through string concatenation. When the
        // factory returns null, no extra validation runs.
        SecondValidatorInterface secondValidatorInterface = OfferSecondValidatorFactory.getSecondValidatorInterface(secondValidatorClass+"");
        if(secondValidatorInterface != null){
            // The validator receives this view, the event args and the operate key "ok".
            secondValidatorInterface.doValidator(this.getView(),eventArgs,"ok");
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // 确认操作后弹出废弃确认框
        if (HRStringUtils.equals(afterDoOperationEventArgs.getOperateKey(), "ok")) {
            String tipMessage = getTipMessage();
            // The confirm result comes back through confirmCallBack under
            // KEY_ABANDON_OFFER_CONFIRM.
            this.getView().showConfirm(tipMessage, MessageBoxOptions.OKCancel, new ConfirmCallBackListener(KEY_ABANDON_OFFER_CONFIRM, this));

        }
    }

    @Override
    public void confirmCallBack(final MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // 只处理废弃确认框的回调
        if (!HRStringUtils.equals(callBackId, KEY_ABANDON_OFFER_CONFIRM)) {
            return;
        }
        MessageBoxResult confirmResult = messageBoxClosedEvent.getResult();
        // 仅在确认时处理
        if (confirmResult != MessageBoxResult.Yes) {
            return;
        }
        //  放弃校验
        OfferVerifyResult offerVerifyResult = abandonService.canExecute(getSelectedOfferIdList(getView()));
        Integer verifyFlag = offerVerifyResult.getResultType();
        OfferVerifyResultEnum resultEnum = OfferVerifyResultEnum.getEnumByCode(verifyFlag);
        // Only ALL_FAIL stops here; a partial success still abandons the offers that passed.
        if (resultEnum == OfferVerifyResultEnum.ALL_FAIL) {
            // 全部校验失败时直接提示失败信息
            OfferBaseAbandonSecondValidator offerBaseAbandonSecondValidator = new OfferBaseAbandonSecondValidator();
            offerBaseAbandonSecondValidator.handleverifyresultAllfail(offerVerifyResult,getView());
            return;
        }
        // The verify result is written to the parent's page cache as JSON before the data is
        // returned, so it is already there when the parent view receives the data.
        getView().getParentView().getPageCache().put("verifyOfferResult", SerializationUtils.toJsonString(offerVerifyResult));
        OfferAbandonBO abandonBo = generateAbandonBo();
        this.getView().returnDataToParent(abandonBo);
        this.getView().close();

    }

    /**
     * 从父页面获取选中的Offer id
     */
    private List<Long> getSelectedOfferIdList(IFormView formView) {
        // Same three cases as the base-class helper: bill pkId, list selection, or model field
        // offerid, but all of them are read from the parent view.
        List<Long> offerIds = new ArrayList<>();
        FormShowParameter formShowParameter = formView.getParentView().getFormShowParameter();
        if (formShowParameter instanceof BillShowParameter) {
            BillShowParameter offerParameter = (BillShowParameter)formShowParameter;
            Object pkId = offerParameter.getPkId();
            if (Objects.nonNull(pkId)) {
                offerIds.add(Long.valueOf(pkId.toString()));
            }
        } else if (formShowParameter instanceof ListShowParameter) {
            IListView view = (IListView)formView.getParentView();
            ListSelectedRowCollection selectedRows = view.getSelectedRows();
            selectedRows.forEach(row -> offerIds.add((Long)row.getPrimaryKeyValue()));
        } else {
            Optional.ofNullable(formView.getParentView().getModel().getValue("offerid"))
                .ifPresent(offerId -> offerIds.add(Long.parseLong(offerId.toString())));
        }
        return offerIds;
    }

    private String getTipMessage() {
        List<Long> allOfferIds = getAllOfferIds();
        String tipMessage;
        // The count comes from the all_offers parameter, not from the selection. Exactly one id
        // gives the single-offer message. Any other count, including zero when the parameter is
        // empty, is formatted into the multi-offer message; for example, three ids produce the
        // message filled with 3.
        if (allOfferIds.size() == 1) {
            tipMessage = OfferAbandonMultiLangConstants.confirmAbandonSingleOffer();
        } else {
            tipMessage = String.format(OfferAbandonMultiLangConstants.confirmAbandonMultiOffer(), allOfferIds.size());
        }
        return tipMessage;
    }

    private OfferAbandonBO generateAbandonBo() {
        OfferAbandonBO abandonBo = new OfferAbandonBO();
        DynamicObject abandonReason = (DynamicObject)this.getModel().getValue("abandonreason");
        abandonBo.setAbandonReason(abandonReason);
        ILocaleString abandonReasonDesc = (ILocaleString)this.getModel().getValue("abandondesc");
        // For any reason other than "other", the reason's name replaces the typed description. The
        // chosen text is then reduced to its locale value and trimmed.
        if (!OfferUtils.abandonReasonIsOth(abandonReason)) {
            abandonReasonDesc = abandonReason.getLocaleString("name");
        }
        abandonBo.setAbandonReasonDesc(abandonReasonDesc.getLocaleValue().trim());
        return abandonBo;
    }

    private List<Long> getAllOfferIds() {
        String allOffersJson = this.getView().getFormShowParameter().getCustomParam("all_offers");
        // An empty or missing parameter yields an empty list instead of a parse.
        if (HRStringUtils.isEmpty(allOffersJson)) {
            return new ArrayList<>();
        } else {
            return SerializationUtils.fromJsonStringToList(allOffersJson, Long.class);
        }
    }

}
