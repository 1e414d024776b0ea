/*
 * Dialog that collects the reason for ending inductions and returns it to the parent page.
 * beforeDoOperation looks up a second validator by the class name in the custom param
 * "secondValidatorClass" and runs it when one is found. afterDoOperation, for key "btnok", shows
 * an OK/Cancel confirm that names the row count from "offerRowCount". On Yes for that callback id,
 * confirmCallBack reads the reason type id and reason id, returns them with the reason text in an
 * InductionEndResVo and closes the dialog.
 */
package kd.tsc.tso.formplugin.web.offer.integrated;

import java.text.MessageFormat;
import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tso.business.domain.moka.offer.validator.OfferSecondValidatorFactory;
import kd.tsc.tso.business.domain.moka.offer.validator.SecondValidatorInterface;
import kd.tsc.tso.common.dto.InductionEndResVo;
import kd.tsc.tso.common.enums.TSOPreDataEnum;

/**
 * 终止入职理由填写插件
 */
public class InductionEndReasonPlugin extends AbstractFormPlugin {
    private static final Log logger = LogFactory.getLog(InductionEndReasonPlugin.class);
    /**
     * Callback id that links the confirm box opened in afterDoOperation to the check in
     * confirmCallBack.
     */
    private static final String CONFIRM_CALLBACK_ENDIDC = "confirm_callback_endIdc";
    /**
     * Property key of the optional reason type field; when the form lacks it, a preset id is used.
     */
    private final static String KEY_END_IDC_REASONTYPE = "endIdcReasonType";
    /**
     * Property key of the optional reason field; when the form lacks it, a preset id is used.
     */
    private final static String KEY_END_IDC_REASON = "endIdcReason";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Registers a click listener on the confirm button "btnok".
        this.addClickListeners("btnok");   //终止入职确认
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormShowParameter formShowParameter = getView().getFormShowParameter();

        Object secondValidatorClass = formShowParameter.getCustomParam("secondValidatorClass");
        // The param is joined with "" before the lookup, so a missing param is passed as the text
        // "null". A null result means no extra validation runs.
        SecondValidatorInterface secondValidatorInterface = OfferSecondValidatorFactory.getSecondValidatorInterface(secondValidatorClass+"");
        if (secondValidatorInterface != null) {
            // The validator receives this view, the current operation args and the key "btnok".
            secondValidatorInterface.doValidator(this.getView(),args,"btnok");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String key = afterDoOperationEventArgs.getOperateKey();
        if ("btnok".equals(key)) {
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(CONFIRM_CALLBACK_ENDIDC);
            // The number of selected induction rows, supplied by the opener, is shown in the
            // confirm text.
            int rowCount = getView().getFormShowParameter().getCustomParam("offerRowCount");
            // MessageFormat puts rowCount in {0}; for 3 rows the text reads "选中的3个入职协同单…".
            String message = MessageFormat.format(ResManager.loadKDString("选中的{0}个入职协同单终止入职后将无法恢复，确定终止入职吗？",
                    "InductionEndReasonPlugin_0", "tsc-tso-formplugin"), rowCount);
            this.getView().showConfirm(message, MessageBoxOptions.OKCancel, confirmCallBackListener);
        }
    }

    /**
     * Both conditions must hold. Cancel, or a box with another callback id, does nothing and
     * leaves the dialog open.
     */
    public void confirmCallBack(MessageBoxClosedEvent event) {
        if (event.getCallBackId().equals(CONFIRM_CALLBACK_ENDIDC)
                && event.getResult().equals(MessageBoxResult.Yes)) {
            //用户点击确认，返回数据并关闭弹框
            long endIdcReasonId = TSOPreDataEnum.ENDIDCREASONID.getId();
            // The preset reason id stays in use unless the form defines the endIdcReason field.
            IDataEntityProperty reasonProperty = getModel().getProperty(KEY_END_IDC_REASON);
            if (reasonProperty != null) {
                // "endIdcReason.id" reads the id of the selected base data instead of the
                // reference object.
                endIdcReasonId = getModel().getDataEntity(true).getLong("endIdcReason.id");
                logger.info("InductionEndReasonPlugin.confirmCallBack endIdcReasonId : {}", endIdcReasonId);
            }
            long endIdcReasonTypeId = TSOPreDataEnum.ENDIDCREASONTYPEID.getId();
            IDataEntityProperty reasonTypeProperty = getModel().getProperty(KEY_END_IDC_REASONTYPE);
            if (reasonTypeProperty != null) {
                // The reason type id follows the same rule: a preset default is replaced by the
                // selected id only when the field exists.
                endIdcReasonTypeId = getModel().getDataEntity(true).getLong("endIdcReasonType.id");
                logger.info("InductionEndReasonPlugin.confirmCallBack endIdcReasonTypeId : {}", endIdcReasonTypeId);
            }
            // The free-text reason comes from "end_idc_reason" through String.valueOf, so an empty
            // value is sent as "null".
            this.getView().returnDataToParent(new InductionEndResVo(endIdcReasonTypeId, endIdcReasonId, String.valueOf(this.getModel().getValue("end_idc_reason"))));
            // The dialog closes only after the data has been handed back to the parent.
            this.getView().close();
        }
    }
}
