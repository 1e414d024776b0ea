/*
 * Edit form for a new Offer letter validity change application. When opened without a primary key,
 * it fills the model from the letter passed as letterId. If that letter is pre-generated, the send
 * and validity times come instead from the most recent invalid letter of the same offer, and the
 * new validity date is bounded. Before each operation it runs an optional second validator,
 * normalises newvalidtime and stores the current approval setting in letteraudit; after a
 * successful operation that setting is cached and returned to the opener on close. Fields set by
 * code are kept from counting as user changes.
 */
package kd.tsc.tso.formplugin.web.offer.letter.change;

import java.util.Date;
import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.operate.EntityOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tso.business.domain.moka.offer.validator.OfferSecondValidatorFactory;
import kd.tsc.tso.business.domain.moka.offer.validator.SecondValidatorInterface;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

/**
 * OfferLetter有效期变更申请单编辑界面插件
 */

public class ChangeOfferLetterEdit extends HRCoreBaseBillEdit {
    private static final Log log = LogFactory.getLog(ChangeOfferLetterEdit.class);


    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners("submit");
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // The cast requires the form to be opened with a BillShowParameter; a set pkId means an
        // existing bill is being opened, which keeps its saved values and skips the defaults
        // below.
        Object pkId = ((BillShowParameter) formShowParameter).getPkId();
        if (!Objects.isNull(pkId)) {
            return;
        }
        Object letterId = formShowParameter.getCustomParams().get("letterId");
        this.getModel().setValue("offerletter", letterId);
        // letterId must name an existing letter, and its status decides where the send and
        // validity times are read from.
        DynamicObject letterObj = OfferLetterServiceHelper.getInstance().queryOne(letterId);
        long letterStatus = letterObj.getLong("letterstatus.id");

        // For a pre-generated letter, the new validity time starts at that letter's validtime,
        // while the old values shown come from the most recently modified invalid, undeleted
        // letter of the same offer. The bill is marked as a regeneration and keeps the
        // pre-generated letter's id.
        if (OfferLetterStatus.PRE_GENERATE.getCode() == letterStatus) {
            getModel().setValue("newvalidtime", letterObj.getDate("validtime"));

            QFilter qFilter = new QFilter("offer", "=", letterObj.getLong("offer.id"))
                    .and("datastatus", "=", OfferLetterDataStatus.INVALID.getCode())
                    .and("isdelete", "=", DeleteEnum.NO_DELETE.getCode());

            String queryProperties = "sendtime,validtime";
            // letterObj is replaced here, so from this point it refers to the earlier invalid
            // letter rather than the letter that was passed in.
            letterObj = OfferLetterServiceHelper.getInstance().queryOne(queryProperties, qFilter.toArray(), "modifytime desc");

            getModel().setValue("isregeneratletter", 1);
            getModel().setValue("noregenerateletterid", letterId);

        }

        // 新增和重新生成的不一样，重新的要把之前无效的那个Letter拿过来，以取信息，新增的就是自己本身Letter了
        Object sendTime = letterObj.get("sendtime");

        // When there is no send time, the field is hidden instead of being left empty.
        if (!Objects.isNull(sendTime)) {
            getModel().setValue("sendtime", letterObj.get("sendtime"));
        } else {
            getView().setVisible(Boolean.FALSE, "sendtime");
        }

        getModel().setValue("validtime", letterObj.get("validtime"));

        //新期限输入框控制从有效期的后一天开始
        DateTimeEdit dateValid = getView().getControl("newvalidtime");
        Date date = getModel().getDataEntity(true).getDate("validtime");

        // Example: if getMaxWithCurSysDate returns a time on day D, the earliest selectable new
        // validity date is D+1, with hours, minutes and seconds set to zero after
        // convertDate2UserDate.
        Date validTime = DateUtils.getMaxWithCurSysDate(date);
        dateValid.setMinDate(DateUtils.editDate(DateUtils.convertDate2UserDate(HRDateTimeUtils.getNextDay(validTime)), 0, 0, 0));

    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Object secondValidatorClass = formShowParameter.getCustomParam("secondValidatorClass");
        // Appending an empty string turns a missing parameter into the text null instead of
        // failing; the validator runs only when the factory returns one, and it receives the key
        // of the operation being performed.
        SecondValidatorInterface secondValidatorInterface = OfferSecondValidatorFactory.getSecondValidatorInterface(secondValidatorClass + "");
        if (secondValidatorInterface != null) {
            EntityOperate entityOperate = (EntityOperate) args.getSource();
            secondValidatorInterface.doValidator(getView(), args, entityOperate.getOperateKey());
        }
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        Date newValidTime = getModel().getDataEntity(true).getDate("newvalidtime");
        // This date normalisation and the letteraudit write below happen before every operation,
        // not only before submit, so the saved letteraudit reflects the configuration at the
        // moment of the operation.
        dataEntity.set("newvalidtime", DateUtils.addTimeForDate(newValidTime));



        int letterAudit = OfferParamConfigService.getInstance().getOfferLetterApprovalConfig();
        log.info("offer audit config : {}", letterAudit);
        dataEntity.set("letteraudit", letterAudit);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // On success the default message is suppressed and letteraudit is cached as a string;
        // beforeClosed checks whether this cache entry exists to know that an operation succeeded.
        if (operationResult.isSuccess()) {
            operationResult.setShowMessage(false);
            getView().getPageCache().put("letteraudit",dataEntity.getString("letteraudit"));
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // The values set in beforeBindData would otherwise mark the new bill as changed and count
        // as unsaved edits when the user closes it.
        this.getModel().setDataChanged(false);

    }

    @Override
    public void beforeClosed(BeforeClosedEvent closedEvent) {
        super.beforeClosed(closedEvent);
        // Fields in UN_CHANGED_PROPS are filled by code, so their change flags are cleared by
        // ordinal and the cache is updated before the close check; keys missing from the entity
        // type are skipped.
        closedEvent.setSkipNoField(true);
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        for (String unChangedProp : UN_CHANGED_PROPS) {
            IDataEntityProperty iDataEntityProperty = properties.get(unChangedProp);
            if (!HRObjectUtils.isEmpty(iDataEntityProperty)) {
                dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
            }
        }
        this.getModel().updateCache();

        // The opener receives the letteraudit value only after a successful operation on this
        // page; otherwise it receives an empty string.
        String returnData = getView().getPageCache().get("letteraudit");
        if(!Objects.isNull(returnData)){
            getView().returnDataToParent(dataEntity.get("letteraudit"));
        }else{
            getView().returnDataToParent("");
        }
    }

    /**
     * Property keys whose changes are ignored on close; each entry is looked up by key, so every
     * key must match a field name on the entity.
     */
    public static final String[] UN_CHANGED_PROPS = {"sendtime", "validtime", "lastreplytime", "offerletter", "creator", "letteraudit"};

}
