/*
 * Builds the data shown in an Offer header from the Offer held in the header view's model, with
 * variants for the Offer, approval bill and notice pages. fromOffer maps the Offer's number,
 * formatted apply time, status and the names of the applicant, recruit type and business unit into
 * an OfferHeadInfoBO. When there is no Offer, all of these are left empty. The bill variant then
 * replaces the number with the bill number, finding the bill through getPkId, which reads an id
 * from the parent page.
 */
package kd.tsc.tso.business.domain.offer.service.head;

import java.util.Date;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.tsc.tso.business.domain.offer.bo.OfferHeadInfoBO;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 单据头的信息：取自单据头所在页面的Offer
 */
public class OfferHeadInfoService {

    private static final OfferHeadInfoService INSTANCE = new OfferHeadInfoService();

    public static OfferHeadInfoService getInstance() {
        return INSTANCE;
    }

    /**
     * 单据头所在页面显示的单据id：单据的主键，通知页面的offerid
     */
    public Long getPkId(IFormView headView) {
        IFormView page = headView.getParentView();
        FormShowParameter parameter = page.getFormShowParameter();
        // Only bill pages carry a primary key; other pages fall through to the offerid custom
        // parameter.
        Object pkId = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        if (pkId == null) {
            pkId = parameter.getCustomParam("offerid");
        }
        // The last fallback is the id of the parent page's own data entity. Example: a notice page
        // opened with offerid 100 and no pkId yields 100, parsed from its string form.
        return pkId == null ? page.getModel().getDataEntity().getLong("id") : Long.valueOf(pkId.toString());
    }

    public OfferHeadInfoBO getOfferHeadInfoBoForBase(IFormView headView) {
        return fromOffer((DynamicObject) headView.getModel().getValue("offer"));
    }

    /**
     * 审批单的单据头显示单据编号，其余取自单据中的Offer
     */
    public OfferHeadInfoBO getOfferHeadInfoBoForBill(IFormView headView) {
        OfferHeadInfoBO headInfoBO = fromOffer((DynamicObject) headView.getModel().getValue("offer"));
        DynamicObject bill = OfferBillServiceHelper.getInstance().queryOne(getPkId(headView));
        // A missing bill leaves the number null, which initPageInfo shows as a dash.
        headInfoBO.setNumber(bill == null ? null : bill.getString("billno"));
        return headInfoBO;
    }

    public OfferHeadInfoBO getOfferHeadInfoBoForNotice(IFormView headView) {
        return fromOffer((DynamicObject) headView.getModel().getValue("offer"));
    }

    private static OfferHeadInfoBO fromOffer(DynamicObject offer) {
        OfferHeadInfoBO headInfoBO = new OfferHeadInfoBO();
        if (offer == null) {
            return headInfoBO;
        }
        headInfoBO.setNumber(offer.getString("number"));
        Date applyTime = offer.getDate("applytime");
        // A null apply time stays null instead of being formatted, so the header shows a dash for
        // it.
        headInfoBO.setApplyTime(applyTime == null ? null : HRInteDateTimeUtil.formatDate("tso_somk_offerbase", "applytime", applyTime));
        headInfoBO.setOfferStatus(OfferStatusUtil.getOfferStatus(offer));
        headInfoBO.setApplicantName(offer.getString("applicant.name"));
        headInfoBO.setRecruitType(offer.getString("recrutyp.name"));
        headInfoBO.setBusUnit(offer.getString("busunit.name"));
        return headInfoBO;
    }

    /**
     * 申请人：单据未记申请人时，新建和编辑中为当前用户
     */
    public String getApplicantName(OperationStatus pageStatus, DynamicObject bill) {
        String applicant = bill.getString("applicant.name");
        // Only a missing name is replaced. Example: a new bill with no applicant, opened in add
        // mode, shows the current user's name, while the same bill in view mode returns null.
        if (applicant == null && pageStatus != OperationStatus.VIEW) {
            return TSCRequestContext.getUserName();
        }
        return applicant;
    }

    /**
     * 单据所属Offer的状态，没有Offer时为null
     */
    public OfferStatus getStatus(DynamicObject bill) {
        DynamicObject offer = bill.getDynamicObject("offer");
        return offer == null ? null : OfferStatusUtil.getOfferStatus(offer);
    }
}
