/*
 * Builds the FormShowParameter objects that open offer-related pages. The candidate file, the
 * offer and the bills open read-only in a new main tab; the bills and the offer share one helper.
 * The edit variant reuses the view parameter and only switches its status. The letter preview
 * opens as a modal dialog, with its data passed as custom parameters.
 */
package kd.tsc.tso.common.util;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * Offer相关页面的打开参数
 */
public final class OfferShowParamUtils {

    private OfferShowParamUtils() {
    }

    /**
     * 以查看态在新页签打开候选人档案
     */
    public static FormShowParameter getAppFileParam(long appFileId, String pageId) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("tsrsc_appfile_viewmabr");
        parameter.setPkId(appFileId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setStatus(OperationStatus.VIEW);
        // The page id is the caller's page id with the file id appended; for example, p and 42
        // give p42. Each file therefore gets its own page id, and the same file always maps to the
        // same one.
        parameter.setPageId(pageId + appFileId);
        return parameter;
    }

    /**
     * 以查看态在新页签打开Offer审批单
     */
    public static FormShowParameter getOfferBillParam(long offerBillId, String pageId) {
        return getBillParam("tso_somk_offerapproveinfo", offerBillId, pageId);
    }

    /**
     * 以查看态在新页签打开Offer Letter有效期变更申请单
     */
    public static FormShowParameter getChangeLetterBillParam(long changeLetterBillId, String pageId) {
        return getBillParam("tso_changeletterbill", changeLetterBillId, pageId);
    }

    /**
     * Shared by the bill and offer openers: view status in a new main tab, keyed by the record id.
     */
    private static FormShowParameter getBillParam(String formId, long billId, String pageId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(billId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setStatus(OperationStatus.VIEW);
        // The form id is part of the page id here. For example, p, tso_changeletterbill and 7 give
        // ptso_changeletterbill7, so records with the same id on different forms do not collide.
        parameter.setPageId(pageId + formId + billId);
        return parameter;
    }

    /**
     * 以查看态在新页签打开Offer，页签标题为候选人姓名
     */
    public static FormShowParameter getOfferInfoParamView(String pageId, Long offerId, String candidateName) {
        // The Long offerId is unboxed into getBillParam's long parameter, so a null offerId throws
        // NullPointerException here.
        FormShowParameter parameter = getBillParam("tso_somk_waitofferbase", offerId, pageId);
        parameter.setCaption(candidateName);
        return parameter;
    }

    /**
     * 以编辑态在新页签打开Offer
     */
    public static FormShowParameter getOfferInfoParamEdit(String pageId, Long offerId, String candidateName) {
        FormShowParameter parameter = getOfferInfoParamView(pageId, offerId, candidateName);
        // Only the status changes, so the view and edit tabs of the same offer share one page id.
        parameter.setStatus(OperationStatus.EDIT);
        return parameter;
    }

    /**
     * 弹窗预览Offer Letter的内容
     */
    public static FormShowParameter getPreviewLetterParam(Long offerId, String caption, String content) {
        // The preview is a modal dialog with no page id or primary key; the offer id and the
        // letter content reach the preview form as the custom parameters offerid and content.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tso_offerletter_preview");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCaption(caption);
        parameter.setCustomParam("offerid", offerId);
        parameter.setCustomParam("content", content);
        return parameter;
    }
}
