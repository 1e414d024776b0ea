/*
 * Fills the header area of an offer approval bill after data binding. The bill is loaded by the
 * view's primary key, and the offer linked to it is resolved and put into the model field offer.
 * The header object built for the bill is then rendered by the shared service. Clicks on the name
 * label go to the same service.
 */
package kd.tsc.tso.formplugin.web.offer.head;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.tsc.tso.business.domain.offer.bo.OfferHeadInfoBO;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferOnlyViewHelper;
import kd.tsc.tso.business.domain.offer.service.head.OfferHeadFormPluginService;
import kd.tsc.tso.business.domain.offer.service.head.OfferHeadInfoService;
import kd.tsc.tso.common.constants.offer.OfferHeadInfoConstants;
import kd.tsc.tso.formplugin.web.offer.AbstractOfferDynamicFramePlugin;

/**
 * Offer审批单 头部信息
 *
 */
public class OfferBillHeadInfoPlugin extends AbstractOfferDynamicFramePlugin implements OfferHeadInfoConstants {

    private final OfferHeadInfoService headInfoService = OfferHeadInfoService.getInstance();
    private final OfferHeadFormPluginService formPluginService = OfferHeadFormPluginService.getInstance();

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
        Long billId = headInfoService.getPkId(this.getView());
        // 获取关联的offer, 根据适配，把offer也set到数据实体
        DynamicObject offerBill = OfferBillServiceHelper.getInstance().queryOne(billId);
        // Here the page key identifies the bill, not the offer. So unlike the notice and base
        // pages, the offer is taken from the loaded bill rather than read by that key.
        this.getModel().setValue("offer", OfferBillServiceHelper.getInstance().getOfferByBillDt(offerBill));
        OfferHeadInfoBO offerHeadInfoBo = headInfoService.getOfferHeadInfoBoForBill(this.getView());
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
}
