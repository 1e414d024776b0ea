/*
 * Backs the form where a candidate picks a rejection reason. It checks that a letterid was passed
 * and limits the reason picker to reasons for the offer's recruit type. On btn_ok it opens the
 * floating confirmation form, which is opened from this view, so this view becomes that form's
 * parent.
 */
package kd.tsc.tso.formplugin.web.offer.login;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.util.FormShowHelper;
import kd.tsc.tso.formplugin.web.offer.AbstractOfferDynamicFramePlugin;

/**
 * @description: 候选人 Offer 拒绝之后的界面
 */
public class RejectOfferPlugin extends AbstractOfferDynamicFramePlugin implements BeforeF7SelectListener {


    private final OfferLetterServiceHelper letterServiceHelper = OfferLetterServiceHelper.getInstance();


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("btn_ok");
        BasedataEdit rejectReasonEdit = this.getControl("rejectreason");
        // This plugin is its own F7 listener; beforeF7Select filters the rejectreason lookup.
        rejectReasonEdit.addBeforeF7SelectListener(this);
    }


    @Override
    public void createNewData(BizDataEventArgs e) {
        checkParam();
    }

    /**
     * 检查关键入参
     */
    private void checkParam() {
        // A NullPointerException while reading letterid becomes a tip on the parent view instead
        // of an error, and the form still loads.
        try {
            getCustomParam("letterid");
        } catch (NullPointerException ex) {
            IFormView parentView = getView().getParentView();
            parentView.showTipNotification(OfferMultilingualConstants.offerLetterIdNotNull());
            getView().sendFormAction(parentView);
        }

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object optSource = evt.getSource();
        // The instanceof check keeps a source that is not a button away from the cast and key
        // comparison.
        if (optSource instanceof Button) {
            if ("btn_ok".equals(((Button) optSource).getKey())) {
                //执行事件，点击确定
                showConfirmPage();
            }
        }
    }

    /**
     * 显示二次确认页面
     */
    private void showConfirmPage() {
        // Opens with no custom params; the confirm form works through its parent view, which is
        // this one.
        FormShowParameter formShowParameter = FormShowHelper.createFormShowParameter("tso_offerrejctconfirm", null, ShowType.Floating, null);
        getView().showForm(formShowParameter);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if (HRStringUtils.equals(name, "rejectreason")) {
            // Reloads the letter on each lookup to read its recruit type. For recruit type id 7,
            // the filter allows reasons whose recrutyp.fbasedataid equals 7, or those matching the
            // null condition added next.
            DynamicObject letterObj = letterServiceHelper.loadSingle(getCustomParam("letterid"));
            DynamicObject recruitType = letterObj.getDynamicObject("offer.recrutyp");
            QFilter qFilter = new QFilter("recrutyp.fbasedataid", "=", recruitType.getLong("id"));
            qFilter.or(new QFilter("recrutyp.fbasedataid", "=", null));

            beforeF7SelectEvent.addCustomQFilter(qFilter);
        }
    }



}
