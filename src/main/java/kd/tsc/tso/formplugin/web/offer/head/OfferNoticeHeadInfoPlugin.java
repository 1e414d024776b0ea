/*
 * Fills the header area of an offer page after data binding. The offer is loaded by the view's
 * primary key and stored in the model field offer. The header object built for the notice page is
 * then rendered by the shared service. Clicks on the name label are passed to that service, and
 * after an updateview operation the whole view is refreshed.
 */
package kd.tsc.tso.formplugin.web.offer.head;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.tsc.tso.business.domain.offer.bo.OfferHeadInfoBO;
import kd.tsc.tso.business.domain.offer.helper.OfferOnlyViewHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.head.OfferHeadFormPluginService;
import kd.tsc.tso.business.domain.offer.service.head.OfferHeadInfoService;
import kd.tsc.tso.common.constants.offer.OfferHeadInfoConstants;
import kd.tsc.tso.formplugin.web.offer.AbstractOfferDynamicFramePlugin;

/**
 * Offer 头部信息
 *
 */
public class OfferNoticeHeadInfoPlugin extends AbstractOfferDynamicFramePlugin implements OfferHeadInfoConstants {

    private final OfferHeadInfoService headInfoService = OfferHeadInfoService.getInstance();
    private final OfferHeadFormPluginService formPluginService = OfferHeadFormPluginService.getInstance();
    private final OfferServiceHelper offerServiceHelper = OfferServiceHelper.getInstance();

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Subscribing the name label is what routes its clicks to beforeClick and click below.
        Label cddNameLbl = this.getControl("name");
        cddNameLbl.addClickListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        OfferOnlyViewHelper.onlyViewForHeadInfo(this.getView());
        Long id = headInfoService.getPkId(this.getView());
        // The page's primary key is used directly as the offer id, so no bill lookup is involved.
        DynamicObject offer = offerServiceHelper.queryOne(id);
        // 获取关联的offer, 根据适配，把offer也set到数据实体
        this.getModel().setValue("offer", offer);
        OfferHeadInfoBO offerHeadInfoBo = headInfoService.getOfferHeadInfoBoForNotice(this.getView());
        formPluginService.initPageInfo(getView(), offerHeadInfoBo);
    }

    @Override
    public void beforeClick(BeforeClickEvent beforeClickEvent) {
        super.beforeClick(beforeClickEvent);
        formPluginService.handleCddNameBeforeClickEvt(beforeClickEvent, this.getView());
    }

    @Override
    public void click(EventObject eventObject) {
        super.click(eventObject);
        formPluginService.handleCddNameLblClickEvt(eventObject, this.getView());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Only the updateview key triggers the refresh. The operation result is not checked, so
        // the refresh runs whatever the outcome.
        if (afterDoOperationEventArgs.getOperateKey().equals("updateview")){
            this.getView().updateView();
        }
    }
}
