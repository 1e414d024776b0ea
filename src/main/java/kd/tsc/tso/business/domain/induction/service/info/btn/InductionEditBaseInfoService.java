/*
 * Switches an induction page into edit mode, then locks again the fields that the record's stored
 * edit switch marks as not editable, and refreshes the view.
 */
package kd.tsc.tso.business.domain.induction.service.info.btn;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.tsc.tso.business.domain.induction.helper.InductionFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.offer.service.OfferFieldEnableService;

/**
 * 修改入职协同
 */
public class InductionEditBaseInfoService {

    private static final InductionEditBaseInfoService INSTANCE = new InductionEditBaseInfoService();

    public static InductionEditBaseInfoService getInstance() {
        return INSTANCE;
    }

    /**
     * 页面转为编辑状态，字段编辑开关中不可编辑的字段仍锁定
     */
    public void execute(IFormView view) {
        view.setStatus(OperationStatus.EDIT);
        JSONObject fieldSwitch = InductionFieldEditSwitchHelper.getInstance()
            .queryFieldEnableJsonByOfferId(view.getModel().getDataEntity().getLong("id"));
        // With no stored switch, every field keeps the state that edit mode gives it.
        if (fieldSwitch != null) {
            // partJsonByEnable splits the switch into two groups, and the right-hand group is the
            // set of fields locked here.
            view.setEnable(false, OfferFieldEnableService.getInstance().partJsonByEnable(fieldSwitch).getRight()
                .toArray(new String[0]));
        }
        view.updateView();
    }
}
