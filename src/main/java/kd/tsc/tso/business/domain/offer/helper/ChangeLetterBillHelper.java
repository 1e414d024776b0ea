/*
 * Wraps one shared HRBaseServiceHelper bound to the change-letter bill entity. Through it the
 * class offers single-record queries, save and update. It can also cancel the approval workflow of
 * bills. Callers go through getInstance, and the singleton holds no state beyond that helper.
 */
package kd.tsc.tso.business.domain.offer.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Offer Letter有效期变更申请单(tso_changeletterbill)的查询和保存，单据的changelettervalid记着其变更记录
 */
public class ChangeLetterBillHelper {

    /**
     * Created eagerly and shared by every caller and thread.
     */
    private static final ChangeLetterBillHelper INSTANCE = new ChangeLetterBillHelper();

    private final HRBaseServiceHelper billHelper = new HRBaseServiceHelper("tso_changeletterbill");

    public static ChangeLetterBillHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 按条件查询第一张变更申请单，没有时为null
     */
    public DynamicObject queryOne(QFilter[] filters) {
        return billHelper.queryOne(filters);
    }

    /**
     * Passes back whatever the base helper's save returns, untyped.
     */
    public Object saveOne(DynamicObject bill) {
        return billHelper.saveOne(bill);
    }

    /**
     * 按单据编号查询，没有时为null
     */
    public DynamicObject queryOneByAuditNo(String auditNo) {
        // Matches billno exactly.
        return billHelper.queryOne(new QFilter("billno", "=", auditNo).toArray());
    }

    public DynamicObject queryOne(Object billId) {
        return billHelper.queryOne(billId);
    }

    public void updateOne(DynamicObject bill) {
        billHelper.updateOne(bill);
    }

    /**
     * 终止变更申请单的审批流程
     */
    public void cancelWorkFlow(DynamicObject[] bills) {
        // Cancels each bill's process instance using the bill's primary key as a string. An empty
        // array does nothing, and if one call throws, the bills after it are not cancelled.
        for (DynamicObject bill : bills) {
            WorkflowServiceHelper.cancelProcessInstances(String.valueOf(bill.getPkValue()));
        }
    }
}
