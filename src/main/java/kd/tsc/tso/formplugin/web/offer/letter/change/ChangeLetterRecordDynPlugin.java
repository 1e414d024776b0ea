/*
 * Drives a list of Offer letter validity change records. When the form opens with an offer custom
 * parameter, it limits the billlistap list to that offer's undeleted records, newest first.
 * Clicking the detail control opens the selected record either as a change application bill or as
 * the change record form, chosen by its letteraudit value. When the opened bill closes, this list
 * and the parent view are both refreshed so they stay in step with the stored records.
 */
package kd.tsc.tso.formplugin.web.offer.letter.change;

import java.text.MessageFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;
import java.util.Optional;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterBillHelper;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterValidHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDeleteMultiLangConstants;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

/**
 * Offer有效期变更记录
 */
public class ChangeLetterRecordDynPlugin extends HRDynamicListBasePlugin {
    /**
     * Key of the clickable control that opens the selected row's details; the same key is
     * registered in registerListener and matched in click.
     */
    private static final String LAB_DETAIL = "detail";
    private static final Log LOGGER = LogFactory.getLog(ChangeLetterRecordDynPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(LAB_DETAIL);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        if (HRStringUtils.equals(control.getKey(), LAB_DETAIL)) {
            BillList billList = this.getControl("billlistap");
            // The detail click depends on a row being selected in billlistap, since its primary
            // key is read from the current selection.
            Object primaryKeyValue = billList.getCurrentSelectedRowInfo().getPrimaryKeyValue();
            // The record is read again by primary key instead of being taken from the list row, so
            // a record deleted after the list loaded is caught below.
            DynamicObject dynamicObject = ChangeLetterValidHelper.getInstance().queryOne(primaryKeyValue);
            // A record flagged isdelete is not opened: this list is refreshed, the parent is told
            // the change bill no longer exists, and the parent is refreshed too.
            if (dynamicObject.getBoolean("isdelete")) {
                this.getView().invokeOperation("refresh");
                this.getView().getParentView().showTipNotification(OfferDeleteMultiLangConstants.noLetterChangeBill());
                //刷新父页面
                this.getView().getParentView().invokeOperation("refresh");
                // Pushes the notification and refresh queued on the parent view out with this
                // view's response, because they were issued from this view.
                this.getView().sendFormAction(this.getView().getParentView());
                return;
            }
            int letterAudit = dynamicObject.getInt("letteraudit");
            FormShowParameter formShowParameter = null;
            // A letteraudit of 1 opens the change application bill in a new tab with a close
            // callback so its result can refresh the lists; a value of 2 opens the record form
            // itself, modal and in view mode, with no callback.
            if (letterAudit == 1) {
                // The caption uses the name of the offer letter's appfile, so offerletter and its
                // appfile must both be set on the record.
                String name = dynamicObject.getDynamicObject("offerletter").getDynamicObject("appfile").getString("name");
                formShowParameter = this.showChangeLetterBillParameter(primaryKeyValue, name);
                CloseCallBack closeCallBack = new CloseCallBack(this, "actionBillInfo");
                formShowParameter.setCloseCallBack(closeCallBack);
            } else if (letterAudit == 2) {
                formShowParameter = this.showChangeLetterValidParameter(dynamicObject.getPkValue());
            }
            this.getView().showForm(formShowParameter);
        }
    }

    private BillShowParameter showChangeLetterBillParameter(Object primaryKeyValue, String name) {
        // Finds the application bill that points back to this record through its changelettervalid
        // field; the tab opens the bill's id, not the record's id.
        QFilter filter = new QFilter("changelettervalid", "=", primaryKeyValue);
        DynamicObject changeLetterBill = ChangeLetterBillHelper.getInstance().queryOne(filter.toArray());

        BillShowParameter billShowParameter = FormShowHelper.createBillShowParameter("tso_changeletterbill", null, ShowType.MainNewTabPage, null);
        billShowParameter.setPkId(changeLetterBill.get("id"));
        billShowParameter.setStatus(OperationStatus.VIEW);
        // The localized caption has one placeholder, which is filled with the letter file name.
        billShowParameter.setCaption(MessageFormat.format(ResManager.loadKDString("Offer Letter有效期变更申请单{0}。", "ChangeLetterRecordDynPlugin_1", "tsc-tso-formplugin"), name));
        return billShowParameter;
    }

    private BaseShowParameter showChangeLetterValidParameter(Object primaryKeyValue) {
        BaseShowParameter baseShowParameter = FormShowHelper.createBaseFormShowParameter("tso_changelettervalid", null, ShowType.Modal, null);
        baseShowParameter.setPkId(primaryKeyValue);
        baseShowParameter.setStatus(OperationStatus.VIEW);
        return baseShowParameter;
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        LOGGER.info("ChangeLetterRecordDynPlugin customParams:{}", customParams);
        // Custom params are empty when the list opens without context; in that case no filter or
        // formatter is added and the list keeps its configured behaviour.
        if(!customParams.isEmpty()){
            Object offerId = customParams.get("offer");
            BillList billList = this.getControl("billlistap");
            // Only records of the given offer that are not deleted are listed, ordered by
            // createtime with the newest first.
            QFilter filter = new QFilter("offerletter.offer", "=", offerId)
                    .and("isdelete", "=", DeleteEnum.NO_DELETE.getCode());
            FilterParameter filterParameter = new FilterParameter();
            filterParameter.setFilter(filter);
            filterParameter.setOrderBy("createtime desc");
            billList.setFilterParameter(filterParameter);
            // Rows with no new reply deadline show a dash in the newlastreplytime column instead
            // of an empty cell; other columns and non-null dates keep their default format.
            billList.addPackageDataListener(packageDataEvent-> {
                AbstractColumnDesc columnDesc = (AbstractColumnDesc) packageDataEvent.getSource();
                String fieldKey = columnDesc.getFieldKey();
                if(HRStringUtils.equals(fieldKey,"newlastreplytime")){
                    Date date = packageDataEvent.getRowData().getDate("newlastreplytime");
                    if(date==null){
                        packageDataEvent.setFormatValue("-");
                    }
                }
            });
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Only closing the bill opened with actionBillInfo triggers this; its return data, when
        // not null, is shown on the parent as a success message before both views are refreshed.
        if (HRStringUtils.equals("actionBillInfo", actionId)) {
            this.getView().invokeOperation("refresh");
            Optional.ofNullable(closedCallBackEvent.getReturnData()).ifPresent(msg -> this.getView().getParentView().showSuccessNotification(msg.toString()));
            //刷新父页面
            this.getView().getParentView().invokeOperation("refresh");
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }
}
