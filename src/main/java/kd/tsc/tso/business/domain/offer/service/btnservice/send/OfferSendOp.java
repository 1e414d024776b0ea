/*
 * Operation plug-in that runs once the operation's transaction has finished and passes each data
 * entity of the operation, a send notice, to the shared send service so its Offer Letter goes out.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.send;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;

/**
 * 发送Offer通知页面发送的操作插件：消息发出后发送Offer Letter
 */
public class OfferSendOp extends AbstractOperationServicePlugIn {

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        for (DynamicObject notice : e.getDataEntities()) {
            // Notices are sent one at a time, in the order the operation supplied them.
            OfferBaseSendService.getInstance().sendOffer(notice);
        }
    }
}
