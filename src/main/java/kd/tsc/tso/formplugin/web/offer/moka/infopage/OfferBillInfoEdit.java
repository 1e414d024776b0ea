/*
 * Drives the read-only tabs of an offer application bill page. After data loads, it first stores
 * candidate-privacy permission in the page cache. It then reads the bill's applycontent JSON and
 * fills the offer letter, original resume, resume, interview evaluation and srscarfmrsm tabs by
 * embedding other forms into them. The tab methods share two inputs: the offer found from the bill
 * (and its appfile), and the hasAllCandPerm page-cache entry. In EDIT status all five tabs are
 * hidden and none is loaded.
 */
package kd.tsc.tso.formplugin.web.offer.moka.infopage;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.business.domain.offer.service.approve.OfferApproveService;
import kd.tsc.tspr.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.business.domain.appfile.form.AppFileTabHelper;
import kd.tsc.tsrbd.business.domain.perm.offerapprove.CheckPermFactory;
import kd.tsc.tsrbd.business.domain.perm.offerapprove.OfferInfoCheckPerm;

/**
 * moka offer申请单信息页，按申请内容展示各tab
 */
public class OfferBillInfoEdit extends HRCoreBaseBillEdit implements TabSelectListener {

  private static final Log log = LogFactory.getLog(OfferBillInfoEdit.class);
  /**
   * Control keys of the tabs this page toggles; initOtherTabInfo shows or hides all five together
   * before each is filled.
   */
  private static final String TAB_ORIGINAL_RESUME = "tab_original_resume";

  private static final String TAB_RESUME = "tab_resume";
  protected static final String TAB_OFFER_LETTER = "tab_letter";
  private static final String TAB_EVALUATE = "tab_evaluate";
  private static final String CLOSE_OFFER_CONFIRM_FLAG = "closeOfferConfirm";

  private static final String TAB_SRSCARFMRSM = "tab_srscarfmrsm";

  @Override
  public void afterLoadData(EventObject eventObject) {
    // permPageCache must run before initOtherTabInfo because the tab methods read the
    // hasAllCandPerm entry from this view's page cache.
    super.afterLoadData(eventObject);
    permPageCache();
    initOtherTabInfo();
  }

  private void permPageCache() {
    // The checker registered under "offerinfo" is cast to OfferInfoCheckPerm and handed this view,
    // whose page cache the tab methods read afterwards.
    OfferInfoCheckPerm checkPerm = (OfferInfoCheckPerm) CheckPermFactory.getInstance().getCheckPerm("offerinfo");
    checkPerm.setPermCache(this.getView());
  }

  private void initOtherTabInfo() {
    // Tabs are shown in every status except EDIT; in EDIT they are hidden, and the early return
    // keeps the page from loading any embedded form.
    boolean isEdit = this.getView().getFormShowParameter().getStatus() == OperationStatus.EDIT;
    this.getView().setVisible(!isEdit,
        TAB_ORIGINAL_RESUME, TAB_RESUME, TAB_OFFER_LETTER, TAB_EVALUATE,
        TAB_SRSCARFMRSM);
    if (isEdit) { return; }

    DynamicObject dataEntity = this.getModel().getDataEntity(true);
    // The offer linked to this bill supplies the appfile passed to the original resume, resume,
    // evaluation and srscarfmrsm tabs.
    DynamicObject offer = OfferBillServiceHelper.getInstance().getOfferByBillDt(dataEntity);
    DynamicObject appFile = offer.getDynamicObject("appfile");

    String applyContent = dataEntity.getString("applycontent");
    // applycontent holds 0/1 flags keyed offer_letter, original_resume, resume, appraise and arf.
    // When parsing yields null, nothing more is done and the tabs stay visible but unfilled.
    JSONObject applyContentJson = JSONObject.parseObject(applyContent);
    if (Objects.isNull(applyContentJson)) {
      return;
    }
    // offer书
    this.initOfferLetterTabForBill(applyContentJson);
    // 原有简历
    this.initOriginalResumeTab(appFile, applyContentJson);
    // 简历
    this.initResumeTab(appFile, applyContentJson);
    // 面评
    this.initEvalTab(appFile, applyContentJson);
    // 安置单
    this.initSrscarfmrsmTab(appFile,applyContentJson);
  }

  /**
   * Fills the srscarfmrsm tab only when the permission entry is true and the arf flag equals 1;
   * otherwise the tab is hidden. With an appfile present, it looks up the arfrsm record and, if
   * one is found, embeds the page for arfrsm.id. With no appfile or no record, the tab stays
   * visible but empty.
   */
  private void initSrscarfmrsmTab(DynamicObject appFile, JSONObject applyContentJson){
    // Boolean.parseBoolean gives false for a missing cache entry, so an unset entry hides the tab
    // here and in the other tab methods.
    if(!Boolean.parseBoolean(this.getView().getPageCache().get("hasAllCandPerm"))){
      getView().setVisible(Boolean.FALSE,TAB_SRSCARFMRSM);
      return;
    }
    // The flag is compared with Integer 1, matching the 0/1 integers the submit-content dialog
    // writes; any other value, such as 0, hides the tab.
    if (!applyContentJson.get("arf").equals(1)){
      getView().setVisible(Boolean.FALSE,TAB_SRSCARFMRSM);
      return;
    }
    if(!HRObjectUtils.isEmpty(appFile)){
      //根据appfile获取安置单
        DynamicObject arfrsmDy = AppFileHelper.queryOne(appFile.getLong("id"), "arfrsm");
      if(!HRObjectUtils.isEmpty(arfrsmDy)){
        //展示安置跟单页面
        long arfrsmId = arfrsmDy.getLong("arfrsm.id");
        showArfrsmPage(arfrsmId,TAB_SRSCARFMRSM);
      }
    }

  }

  /**
   * Unlike the other tabs, a missing offer_letter flag leaves the tab as it is rather than hiding
   * it. With the flag at 1, the offer's stored offerletter is previewed by id. If there is no
   * stored letter but a template is set, the letter text is built from the freshly queried offer
   * and previewed instead.
   */
  private void initOfferLetterTabForBill(JSONObject applyContentJson) {
    Object letterFlag = applyContentJson.get("offer_letter");
    if (Objects.isNull(letterFlag)) {
      return;
    }
    if (!letterFlag.equals(1)) {
      this.getView().setVisible(Boolean.FALSE, TAB_OFFER_LETTER);
      return;
    }

    DynamicObject dataEntity = this.getModel().getDataEntity(true);
    DynamicObject offerByBillDt = OfferBillServiceHelper.getInstance().getOfferByBillDt(dataEntity);
    DynamicObject letter = offerByBillDt.getDynamicObject("offerletter");
    if (Objects.nonNull(letter)) {
      this.showLetterForm(letter.getLong("id"));
    }else if (Objects.nonNull(offerByBillDt.get("template"))){
      DynamicObject offer =OfferServiceHelper.getInstance().queryOne(offerByBillDt.getLong("id"));
      String letterContent =
          OfferAttachmentService.getInstance().getOfferLetterContentByOffer(offer);
      this.showLetterForm(letterContent);
    }
  }

  /**
   * Embeds tso_offerletter_preview in place inside the letter tab, passing the saved letter's id,
   * and hides the noletter placeholder.
   */
  private void showLetterForm(long letterId) {
    this.getView().setVisible(Boolean.FALSE, "noletter");
    FormShowParameter letterParameter = new FormShowParameter();
    letterParameter.setFormId("tso_offerletter_preview");
    letterParameter.getOpenStyle().setTargetKey(TAB_OFFER_LETTER);
    letterParameter.getOpenStyle().setShowType(ShowType.InContainer);
    letterParameter.setCustomParam("letterid", letterId);
    this.getView().showForm(letterParameter);

  }

  /**
   * Uses the same preview form as the id overload, but passes the generated letter text plus the
   * offer id, which is 0 when the bill has no offer.
   */
  private void showLetterForm(String letterContent) {
    this.getView().setVisible(Boolean.FALSE, "noletter");
    FormShowParameter letterParameter = new FormShowParameter();
    letterParameter.setFormId("tso_offerletter_preview");
    letterParameter.getOpenStyle().setTargetKey(TAB_OFFER_LETTER);
    letterParameter.getOpenStyle().setShowType(ShowType.InContainer);
    letterParameter.setCustomParam("offerid", getOfferId());
    letterParameter.setCustomParam("content", letterContent);
    this.getView().showForm(letterParameter);
  }

  /**
   * Both the permission entry and the original_resume flag must pass, or the tab is hidden. The
   * appfile is reloaded by id to reach its appres before the preview is built.
   */
  private void initOriginalResumeTab(DynamicObject appFileDt, JSONObject applyContentJson) {
    // 判断候选人隐私权限
    if (!Boolean.parseBoolean(this.getView().getPageCache().get("hasAllCandPerm"))) {
      this.getView().setVisible(Boolean.FALSE, TAB_ORIGINAL_RESUME);
      return;
    }
    // 按权限是否勾选
    if (!applyContentJson.get("original_resume").equals(1)) {
      this.getView().setVisible(Boolean.FALSE, TAB_ORIGINAL_RESUME);
      return;
    }
    DynamicObject appFile = AppFileDataHelper.queryAppFileById(appFileDt.getLong("id"));
    DynamicObject appRes = appFile.getDynamicObject("appres");
    //原有简历要查原附件字段originresflex
    AppFileTabHelper.previewOriginalResume(appFileDt.getLong("id"), TAB_ORIGINAL_RESUME, appRes,"originresflex",
        this.getView(), false);
  }

  /**
   * After the same permission and resume-flag checks, the resume is shown through the approval
   * service when the page was opened under app tsrsc. Under any other app it is shown through the
   * generic appfile resume page in VIEW status.
   */
  private void initResumeTab(DynamicObject appFileDt, JSONObject applyContentJson) {
    // 判断候选人隐私权限
    if (!Boolean.parseBoolean(this.getView().getPageCache().get("hasAllCandPerm"))) {
      this.getView().setVisible(Boolean.FALSE, TAB_RESUME);
      return;
    }
    // 按权限是否勾选
    if (!applyContentJson.get("resume").equals(1)) {
      this.getView().setVisible(Boolean.FALSE, TAB_RESUME);
      return;
    }
    DynamicObject appFile = AppFileDataHelper.queryAppFileById(appFileDt.getLong("id"));
    DynamicObject appRes = appFile.getDynamicObject("appres");
    String appId = this.getView().getFormShowParameter().getAppId();
    if (HRStringUtils.equals("tsrsc", appId)) {
      OfferApproveService.Singleton.INSTANCE.getInstance().showResumePage(TAB_RESUME, this, appRes);
    } else {
      AppFileTabHelper.showAppResPage(TAB_RESUME, "", this, appRes, OperationStatus.VIEW);
    }

  }

  /**
   * Passes the appfile id to the interview-assessment loader, which fills the evalflex panel; the
   * tab is hidden when permission or the appraise flag fails.
   */
  private void initEvalTab(DynamicObject appFile, JSONObject applyContentJson) {
    // 判断候选人隐私权限
    if (!Boolean.parseBoolean(this.getView().getPageCache().get("hasAllCandPerm"))) {
      this.getView().setVisible(Boolean.FALSE, TAB_EVALUATE);
      return;
    }
    // 按权限是否勾选
    if (!applyContentJson.get("appraise").equals(1)) {
      this.getView().setVisible(Boolean.FALSE, TAB_EVALUATE);
      return;
    }
    long appFileId = appFile.getLong("id");
    AppFileTabHelper.initInterviewAssessTab("evalflex", appFileId, this.getView(), false);
  }

  /**
   * Returns 0 when the bill has no linked offer, so the letter preview receives 0 as its offerid.
   */
  private long getOfferId() {
    DynamicObject offerByBillDt = OfferBillServiceHelper.getInstance().getOfferByBillDt(this.getModel().getDataEntity(true));
    if (HRObjectUtils.isEmpty(offerByBillDt)) return 0L;
    return offerByBillDt.getLong("id");
  }

  @Override
  public void tabSelected(TabSelectEvent tabSelectEvent) {
  }

  /**
   * Embeds the tstpm_srscarfmrsm record with the given id, read-only in VIEW status, inside the
   * named tab.
   */
  private void showArfrsmPage(long arfrsmId,String targetRlTabKey){
    BaseShowParameter appResShowParameter = new BaseShowParameter();
    appResShowParameter.setPkId(arfrsmId);
    appResShowParameter.setFormId("tstpm_srscarfmrsm");
    appResShowParameter.setStatus(OperationStatus.VIEW);
    appResShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
    appResShowParameter.setSendToClient(true);
    appResShowParameter.getOpenStyle().setTargetKey(targetRlTabKey);
    getView().showForm(appResShowParameter);
  }
}
