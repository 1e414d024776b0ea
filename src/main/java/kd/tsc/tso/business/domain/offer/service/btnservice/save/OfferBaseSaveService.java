/*
 * Saves Offers from the Offer form. canSaveOffer lets a new Offer through and an existing one only
 * while its stored status is waiting to apply; saveOffer fills the number, status and applicant
 * when they are blank and saves the Offer. saveOfferForCopy clears the copied status, applicant,
 * audit and letter fields so saveOffer treats the copy as a fresh Offer for the current user.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.save;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSaveMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 保存Offer：新建、编辑和复制
 */
public class OfferBaseSaveService {

    private static final OfferBaseSaveService INSTANCE = new OfferBaseSaveService();

    private static final String OFFER_ENTITY = "tso_somk_offerbase";

    public static OfferBaseSaveService getInstance() {
        return INSTANCE;
    }

    /**
     * 已保存的Offer只有仍是待申请时可以保存
     */
    public Pair<Boolean, String> canSaveOffer(DynamicObject offer, IFormView view) {
        // An id of 0 marks an Offer not yet saved, so no lookup is made and the check passes.
        DynamicObject stored = offer.getLong("id") == 0L ? null : OfferServiceHelper.getInstance().queryOne(offer.getLong("id"));
        if (stored != null && OfferStatusUtil.getOfferStatus(stored) != OfferStatus.PRE_APPLY) {
            return Pair.of(Boolean.FALSE, OfferSaveMultiLangConstants.onlyPreApplyCanSave());
        }
        return Pair.of(Boolean.TRUE, "");
    }

    /**
     * 保存Offer，新的Offer取编码规则的编号，状态为待申请，申请人为当前用户
     */
    public boolean saveOffer(DynamicObject offer) {
        if (HRStringUtils.isEmpty(offer.getString("number"))) {
            // The number is generated against a blank new Offer rather than the one being saved.
            offer.set("number", CodeRuleServiceHelper.getNumber(OFFER_ENTITY,
                BusinessDataServiceHelper.newDynamicObject(OFFER_ENTITY), null));
        }
        if (offer.get("status") == null) {
            OfferServiceHelper.setStatus(offer, OfferStatus.PRE_APPLY);
        }
        if (offer.get("applicant") == null) {
            offer.set("applicant", new HRBaseServiceHelper("bos_user").queryOne(TSCRequestContext.getUserId()));
        }
        OfferServiceHelper.getInstance().updateOne(offer);
        return true;
    }

    /**
     * 复制出的Offer作为当前用户新的待申请Offer保存，id写回传入的数据
     *
     * @return 是否成功和Offer的id
     */
    public Pair<Boolean, Long> saveOfferForCopy(DynamicObject offer) {
        // Status and applicant are set to null here so saveOffer below fills them with PRE_APPLY
        // and the current user.
        offer.set("status", null);
        offer.set("applicant", null);
        offer.set("billstatus", OfferAuditStatus.NULL.getCode());
        offer.set("offerauditno", "");
        offer.set("offerletter", null);
        offer.set("isdelete", Boolean.FALSE);
        // saveOffer always returns true, so the first value is true whenever no exception was
        // thrown.
        return Pair.of(saveOffer(offer), offer.getLong("id"));
    }

    /**
     * 复制出的Offer保存后，页面改为打开这条Offer
     */
    public void afterSaveSuccessForCopy(IFormView view, Long offerId) {
        ((BillShowParameter) view.getFormShowParameter()).setPkId(offerId);
    }
}
