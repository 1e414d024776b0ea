/*
 * Gives singleton access to Offer records through one helper bound to the Offer entity. Several
 * methods are the same id lookup under different names. Others find a candidate's live Offers,
 * resolve an Offer's candidate file, and set the status reference from the OfferStatus enum.
 */
package kd.tsc.tso.business.domain.offer.helper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

/**
 * Offer(tso_somk_offerbase)的查询和保存
 */
public class OfferServiceHelper {

    private static final OfferServiceHelper INSTANCE = new OfferServiceHelper();

    private final HRBaseServiceHelper offerHelper = new HRBaseServiceHelper("tso_somk_offerbase");

    public static OfferServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * queryOne, getOfferById and loadSingle all make the same full-record lookup by id.
     */
    public DynamicObject queryOne(Object offerId) {
        return offerHelper.queryOne(offerId);
    }

    public DynamicObject getOfferById(Long offerId) {
        return offerHelper.queryOne(offerId);
    }

    public DynamicObject loadSingle(Object offerId) {
        return offerHelper.queryOne(offerId);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return offerHelper.queryOne(filters);
    }

    /**
     * OfferQFilterHelper passes null filters here to load every Offer.
     */
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return offerHelper.query(selectProperties, filters);
    }

    /**
     * 候选人的有效Offer：未删除，且未废弃、未终止
     */
    public DynamicObject[] getValidDynamicObjectByAppIdList(List<Long> appFileIds) {
        // Three conditions joined with and: the candidate file is in the list, the Offer is not
        // deleted, and its status is neither discarded nor terminated.
        QFilter filter = new QFilter("appfile", "in", appFileIds).and("isdelete", "=", Boolean.FALSE)
            .and("status", "not in", Arrays.asList(OfferStatus.ALR_DISCARD.getCode(), OfferStatus.APPLY_TERM.getCode()));
        return offerHelper.query(null, filter.toArray());
    }

    public DynamicObject queryOfferInfoById(String selectProperties, Long offerId) {
        return offerHelper.queryOne(selectProperties, offerId);
    }

    public DynamicObject[] queryOfferByIdList(List<Long> offerIds, String selectProperties) {
        return offerHelper.query(selectProperties, new QFilter("id", "in", offerIds).toArray());
    }

    /**
     * Offer的候选人档案，没有时返回空对象
     */
    public DynamicObject queryAppFileByOfferId(Long offerId) {
        DynamicObject offer = queryOne(offerId);
        DynamicObject appFile = offer == null ? null : offer.getDynamicObject("appfile");
        // Never returns null: a missing Offer or candidate file gives a blank candidate-file
        // record, so callers read empty values and need no null check.
        return appFile != null ? appFile : new HRBaseServiceHelper("tspr_appfile").generateEmptyDynamicObject();
    }

    public void updateOne(DynamicObject offer) {
        offerHelper.updateOne(offer);
    }

    public void update(DynamicObject[] offers) {
        offerHelper.update(offers);
    }

    /**
     * 按状态设置Offer的状态基础资料
     */
    public static void setStatus(DynamicObject offer, OfferStatus status) {
        // Loads the status record by the enum's code on each call and sets it only on the
        // in-memory Offer, so the caller must save it.
        offer.set("status", new HRBaseServiceHelper("tso_offerstatus").queryOne(status.getCode()));
    }
}
