/*
 * Operation plugin that, after the submit transaction finishes, passes every submitted valid-time
 * change record to submitChange one at a time; an exception on one record stops the rest.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.chgvalidtime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;

/**
 * Offer Letter有效期变更记录提交的操作插件：提交后按审批方式生效或生成变更申请单
 */
public class OfferChgValidTimeSubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        for (DynamicObject changeValid : e.getDataEntities()) {
            OfferChgValidTimeService.getInstance().submitChange(changeValid);
        }
    }
}
