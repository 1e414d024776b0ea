/*
 * Fills the header area of a base offer page after its data is bound. When the page is opened with
 * the custom parameter fromPage set to appFilePage, the header is built from newly generated
 * values and show parameters, and no offer is read. Otherwise the offer is loaded by the view's
 * primary key and stored in the model field offer, and the header object is built from the view.
 * Both paths end in the shared service's initPageInfo, and click events go to the same service.
 */
package kd.tsc.tso.formplugin.web.offer.head;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferHeadInfoBO;
import kd.tsc.tso.business.domain.offer.helper.OfferOnlyViewHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.head.OfferHeadFormPluginService;
import kd.tsc.tso.business.domain.offer.service.head.OfferHeadInfoService;
import kd.tsc.tso.common.constants.offer.OfferHeadInfoConstants;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.formplugin.web.offer.AbstractOfferDynamicFramePlugin;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * @Description 基础offer 头部信息
 **/
public class OfferBaseHeadInfoPlugin extends AbstractOfferDynamicFramePlugin implements OfferHeadInfoConstants {

    /**
     * Each service is fetched once per plugin instance through its getInstance accessor and reused
     * by the handlers below.
     */
    private final OfferHeadInfoService headInfoService = OfferHeadInfoService.getInstance();
    private final OfferHeadFormPluginService formPluginService = OfferHeadFormPluginService.getInstance();
    private final OfferServiceHelper offerServiceHelper = OfferServiceHelper.getInstance();

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Only the appfilevector control is subscribed here, so beforeClick and click receive its
        // events in addition to whatever the parent class registers.
        this.addClickListeners("appfilevector");
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // View-only adjustments run before the fromPage check, so they apply on both paths.
        OfferOnlyViewHelper.onlyViewForHeadInfo(this.getView());
        String fromPage = this.getView().getFormShowParameter().getCustomParam("fromPage");
        if (HRStringUtils.equals(fromPage, "appFilePage")) {
            OfferHeadInfoBO headInfoBO = new OfferHeadInfoBO();
            // The number comes from the code rule of tso_somk_offerbase, evaluated against a
            // brand-new empty object because this path loads no offer record.
            String number = CodeRuleServiceHelper.readNumber("tso_somk_offerbase", BusinessDataServiceHelper.newDynamicObject("tso_somk_offerbase"), null);
            headInfoBO.setNumber(number);
            headInfoBO.setApplyTime(HRInteDateTimeUtil.formatDate("tso_somk_offerbase", "applytime", new Date()));
            headInfoBO.setOfferStatus(OfferStatus.PRE_APPLY);
            headInfoBO.setApplicantName(TSCRequestContext.getUserName());
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_recrutyp");
            // The recruit type label is read from the hbss_recrutyp record with the fixed id 1020.
            DynamicObject recrutypeDy = serviceHelper.queryOne(1020L);
            headInfoBO.setRecruitType(recrutypeDy.getString("name"));
            headInfoBO.setBusUnit(this.getView().getFormShowParameter().getCustomParam("busunit.name"));
            formPluginService.initPageInfo(this.getView(), headInfoBO);
            // Returning here keeps the offer lookup and the model write below from running on this
            // path.
            return;
        }
        DynamicObject offer = offerServiceHelper.queryOne(headInfoService.getPkId(this.getView()));
        // The offer is written into the model before the header object is built, so anything the
        // builder reads from this view's model already sees it.
        this.getModel().setValue("offer", offer);
        OfferHeadInfoBO offerHeadInfoBo = headInfoService.getOfferHeadInfoBoForBase(this.getView());
        formPluginService.initPageInfo(getView(), offerHeadInfoBo);
    }

    @Override
    public void beforeClick(BeforeClickEvent beforeClickEvent) {
        super.beforeClick(beforeClickEvent);
        // Both click hooks only pass the event and this view on to the shared head service.
        formPluginService.handleCddNameBeforeClickEvt(beforeClickEvent, this.getView());
    }

    @Override
    public void click(EventObject eventObject) {
        super.click(eventObject);
        formPluginService.handleCddNameLblClickEvt(eventObject, this.getView());
    }
}
