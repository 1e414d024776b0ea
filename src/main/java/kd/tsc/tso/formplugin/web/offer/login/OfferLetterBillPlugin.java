/*
 * Form plugin for the Offer Letter page a candidate sees after login. It loads the letter whose id
 * arrived as the letterid custom parameter as the page data. When clicked, it passes that same id
 * to the tso_offerreject form, which it opens modally.
 */
package kd.tsc.tso.formplugin.web.offer.login;

import java.util.Collections;
import java.util.EventObject;

import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.ShowType;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.common.util.FormShowHelper;
import kd.tsc.tso.formplugin.web.offer.AbstractOfferDynamicFramePlugin;

/**
 * @description: 候选人登录后查看的 Offer Letter 页面，可从这里拒绝 Offer
 */
public class OfferLetterBillPlugin extends AbstractOfferDynamicFramePlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("btn_reject");
    }

    /**
     * 页面显示登录时传入的 letterid 对应的 Offer Letter
     */
    @Override
    public void createNewData(BizDataEventArgs e) {
        e.setDataEntity(OfferLetterServiceHelper.getInstance().loadSingle(getCustomParam("letterid")));
    }

    /**
     * 拒绝按钮打开拒绝页面
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The event source is not checked, so every click routed to this handler opens the reject
        // form, with the letter id carried over unchanged.
        getView().showForm(FormShowHelper.createFormShowParameter("tso_offerreject",
            Collections.singletonMap("letterid", getCustomParam("letterid")), ShowType.Modal, null));
    }
}
