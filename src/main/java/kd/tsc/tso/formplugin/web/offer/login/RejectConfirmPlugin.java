/*
 * Runs the final rejection from a confirmation form that sits two levels below the letter view:
 * its parent is the reject form and its grandparent is the letter view. Confirming rejects the
 * offer through the parent view and closes that parent. It then notifies the letter view with the
 * company name and refreshes it.
 */
package kd.tsc.tso.formplugin.web.offer.login;

import java.text.MessageFormat;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.tsc.tso.business.domain.offer.service.login.OfferRejectService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.formplugin.web.offer.AbstractOfferDynamicFramePlugin;

/**
 * @description: 二次确认页面
 */
public class RejectConfirmPlugin extends AbstractOfferDynamicFramePlugin {
    private final OfferRejectService rejectService = OfferRejectService.Singleton.INSTANCE.getInstance();
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("btn_confirm");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String optKey = ((Button) evt.getSource()).getKey();
        if (!"btn_confirm".equals(optKey)) {
            return;
        }
        // doRejectOffer receives the still-open parent view, so it must run before closeParentPage
        // closes that view.
        IFormView parentView = getView().getParentView();
        // 拒绝 Offer
        DynamicObject letterObj = rejectService.doRejectOffer(parentView);
        // 关闭中间页面
        closeParentPage();
        //刷新最外层页面并提示
        refreshRootPage(letterObj);
    }

    /**
     * 执行成功后，刷新最外层页面并提示
     *
     * @param letterObj offer letter
     */
    private void refreshRootPage(DynamicObject letterObj) {
        // With no pecompany, the name stays empty and the message is formatted with an empty
        // string.
        DynamicObject companyObj = letterObj.getDynamicObject("offer.pecompany");
        String companyName = "";
        if (companyObj != null) {
            companyName = companyObj.getString("name");
        }
        String msg = MessageFormat.format(OfferMultilingualConstants.rejectOfferSuccess(), companyName);
        IFormView letterView = getView().getParentView().getParentView();
        letterView.showSuccessNotification(msg);
        letterView.invokeOperation("refresh");
        // sendFormAction delivers the letter view's notice and refresh from this request.
        getView().sendFormAction(letterView);
    }

    /**
     * 关闭中间页面
     */
    private void closeParentPage() {
        getView().getParentView().invokeOperation("close");
        getView().sendFormAction(getView().getParentView());
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The prompt text comes from a multilingual constant at load time rather than being fixed
        // in the form.
        Label label = this.getControl("tip_message");
        label.setText(OfferMultilingualConstants.rejectConfirm());
    }

}
