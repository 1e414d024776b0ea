/*
 * Read-only tab that shows a change application's details during Offer approval. It loads the
 * change record whose id arrives as the custom parameter id, copies the record link and change
 * reason into the model, and hides the send time default when a send time exists. After binding,
 * it shows newlastreplytime and binds the record's attachments in a disabled panel, and the form
 * is put into view status on every bind.
 */
package kd.tsc.tso.formplugin.web.offer.letter.change;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tso.business.domain.offer.helper.ChangeOfferLetterHelper;

/**
 * Offer审批修改标签页插件
 */
public class ChangeOfferLetterApprovalTabPlugin extends HRCoreBaseBillEdit {
    /**
     * Key of the control that is hidden once the record has a send time.
     */
    private static final String KEY_SENDTIME_DEFVALUE = "sendtimedefvalue";
    private static final String KEY_LASTERTIME_DEFVALUE = "lastertimedefvalue";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        long changeValidId = this.getChangeValidId();
        String queryProperties = "newlastreplytime,changereason,sendtime,lastreplytime";
        //查询Offer有效期变更申请单
        DynamicObject dynamicObject = ChangeOfferLetterHelper.getInstance().queryOne(queryProperties,
                changeValidId);
        //发送时间存在则隐藏默认值
        if(dynamicObject.get("sendtime")!=null){
            this.getView().setVisible(false,KEY_SENDTIME_DEFVALUE);
        }
        // Links this tab's model to the change record, and the model then shows that record's
        // reason.
        this.getModel().setValue("changelettervalid", changeValidId);
        this.getModel().setValue("changereason",dynamicObject.getString("changereason"));
        this.getView().setStatus(OperationStatus.VIEW);
    }

    private long getChangeValidId() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object customParam = formShowParameter.getCustomParam("id");
        // The custom parameter id must hold a Long; a null value or another numeric type fails on
        // this cast.
        return (long) customParam;
    }

    @Override
    public void afterBindData(EventObject e) {
        // newlastreplytime is made visible after binding whatever the record's data is.
        this.getView().setVisible(true,"newlastreplytime");
        //处理附件
        long changeValidId = this.getChangeValidId();
        initAttachment(changeValidId);
    }

    private void initAttachment(Long id) {
        AttachmentPanel attachmentPanel = this.getControl("attachmentpanelap");
        // Attachments are read from the change record's own entity and panel key, so this tab
        // shows what was uploaded on the record; the panel is then disabled to keep it read-only.
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("tso_changelettervalid", id, "attachmentpanelap");
        attachmentPanel.bindData(attachments);
        this.getView().setEnable(false, "attachmentpanelap");
    }
}
