/*
 * Guards the list-page copy operation for offers by checking the single selected offer before the
 * copy runs, and refreshes the list after an offer page closes. The checks run in a fixed order:
 * more than one selected row, candidate file not in process, offer status other than discarded or
 * termination applied, and another valid offer already existing for the same candidate file. The
 * first failing check shows its tip and cancels the operation. Non-copy operations pass through
 * untouched.
 */
package kd.tsc.tso.formplugin.web.moka.offer.btnplugin;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.Copy;
import kd.bos.list.IListView;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;

/**
 * <p>
 * 复制
 * </p>
 */
public class MkOfferBtnCopyPlugin extends AbstractOfferButtonPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        // The base class handling runs first for every operation, before the copy-specific filter
        // below.
        super.beforeDoOperation(beforeDoOperationEventArgs);
        Object source = beforeDoOperationEventArgs.getSource();
        if (!checkIsCopyButton(source)) {
            return;
        }
        // Outside a list view only a tip is shown; the method returns without setting cancel on
        // the event.
        if (!(getView() instanceof IListView)) {
            getView().showTipNotification("only in list");
            return;
        }
        validateData(beforeDoOperationEventArgs);
    }

    /**
     * The checks run in order of cost: the row count needs no query, and the later checks need the
     * offer loaded from the service.
     */
    private void validateData(BeforeDoOperationEventArgs args) {
        IListView listView = (IListView)getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        // 只允许复制单条Offer
        if (selectedRows.size() > 1) {
            getView().showTipNotification(ResManager.loadKDString("只能对单个Offer进行复制。", "OfferBtnCopyPlugin_0", "tsc-tso-formplugin"));
            args.setCancel(true);
            return;
        }
        // This check rejects only more than one row, so the current row here is the single
        // selected offer.
        ListSelectedRow listSelectedRow = listView.getCurrentSelectedRowInfo();
        // The key is parsed through toString, so any key object whose text is a number is
        // accepted.
        Long currentOfferId = Long.parseLong(listSelectedRow.getPrimaryKeyValue().toString());
        DynamicObject offerInfo = OfferServiceHelper.getInstance().queryOne(currentOfferId);
        if (!OfferUtils.checkAppFileInProcess(offerInfo.getDynamicObject("appfile"))) {
            getView().showTipNotification(ResManager.loadKDString("只能对档案状态为“流程中”的候选人进行Offer复制。", "OfferBtnCopyPlugin_3", "tsc-tso-formplugin"));
            args.setCancel(true);
            return;
        }
        OfferStatus offerStatus = OfferStatusUtil.getOfferStatus(offerInfo);
        // Only the ALR_DISCARD and APPLY_TERM statuses pass; every other status cancels the copy.
        if(offerStatus != OfferStatus.ALR_DISCARD && offerStatus != OfferStatus.APPLY_TERM) {
            getView().showTipNotification(ResManager.loadKDString("只能对Offer状态为“已废弃/申请终止”的Offer进行复制。", "OfferBtnCopyPlugin_5", "tsc-tso-formplugin"));
            args.setCancel(true);
            return;
        }
        // copy 校验 是否存在其他有效 offer.
        DynamicObject appFile = offerInfo.getDynamicObject("appfile");
        // Valid offers are queried by the candidate file id, and any result at all blocks the
        // copy.
        DynamicObject[] requestOffers = OfferServiceHelper.getInstance().getValidDynamicObjectByAppIdList(Collections.singletonList(appFile.getLong("id")));
        // This is the last check, so no return is needed after cancelling.
        if (requestOffers.length > 0) {
            getView().showTipNotification(ResManager.loadKDString("候选人已存在其他有效的Offer。", "OfferBtnCopyPlugin_4", "tsc-tso-formplugin"));
            args.setCancel(true);
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        // Only the close event with action id offerInfoPageClose triggers a refresh; other
        // callbacks are left to the base class.
        if (closedCallBackEvent.getActionId().equals("offerInfoPageClose")) {
            // Offer页面关闭后刷新列表
            getView().invokeOperation("refresh");
        }
    }


    private boolean checkIsCopyButton(Object source) {
        if (!(source instanceof Copy)) {
            return false;
        }
        Copy copy = (Copy)source;
        // Both conditions must hold: the source is a Copy operation and its operate key is exactly
        // "copy".
        return copy.getOperateKey().equals("copy");
    }
}
