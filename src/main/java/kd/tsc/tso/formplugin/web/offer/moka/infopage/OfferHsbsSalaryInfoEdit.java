/*
 * Sets which salary and welfare panels of an offer page are visible and shows the salary form only
 * when permission allows. After data binding, it fills an empty salarytype from parameter config,
 * then branches on salarytype. Type "1" uses the regular and probation salary panels plus the
 * welfare panels. Any other type uses salaryinfo and runs a permission check whose rules depend on
 * the parent form and the wftask app. The check and the salary form both go through the one
 * OfferSalaryService field.
 */
package kd.tsc.tso.formplugin.web.offer.moka.infopage;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;

import org.apache.commons.lang3.StringUtils;

/**
 * 薪资福利信息编辑页
 */
public class OfferHsbsSalaryInfoEdit extends HRCoreBaseBillEdit {

  private OfferSalaryService offerSalary = new OfferSalaryService();


  @Override
  public void afterBindData(EventObject e) {
    super.afterBindData(e);
    DynamicObject offerInfo = getModel().getDataEntity(true);
    this.offerSalaryHandle(offerInfo);

  }




  private void offerSalaryHandle(DynamicObject offerInfo) {
    //旧数据薪资类型为默认类型
    if (StringUtils.isEmpty(offerInfo.getString("salarytype"))) {
      String  salaryType =
          OfferParamConfigService.getInstance().getSalaryDetType();
      offerInfo.set("salarytype", salaryType);
    }
    String isHavePeriodTerm = offerInfo.getString("ishaveperiodterm");
    String formId = this.getView().getFormShowParameter().getFormId();
    // Type "1": ishaveperiodterm "1" shows the probation and regular salary panels plus the period
    // term fields. Any other value shows only the regular salary and hides the rest. Example:
    // salarytype "1" with ishaveperiodterm "0" leaves regsalaryinfo, welfareinfo and etinfo
    // visible.
    if ("1".equals(offerInfo.getString("salarytype"))) {
      this.getView().setVisible(Boolean.FALSE, "salaryinfo");
      this.getView().setVisible(Boolean.TRUE, "welfareinfo","etinfo");
      if ("1".equals(isHavePeriodTerm)){
        this.getView().setVisible(Boolean.TRUE, "prpesalaryinfo","regsalaryinfo", "pperiodtermunit", "pperiodterm");
      }else {
        this.getView().setVisible(Boolean.TRUE, "regsalaryinfo");
        this.getView().setVisible(Boolean.FALSE, "prpesalaryinfo","pperiodtermunit", "pperiodterm");
      }
    } else {
      this.getView().setVisible(Boolean.TRUE, "salaryinfo");
      this.getView().setVisible(Boolean.FALSE, "regsalaryinfo", "prpesalaryinfo", "welfareinfo","etinfo");
      // Only "0" hides the period term fields; other values leave their visibility unchanged.
      if ("0".equals(isHavePeriodTerm)){//分期薪酬未勾选
        this.getView().setVisible(Boolean.FALSE, "pperiodtermunit", "pperiodterm");}

      //判断权限
      Long offerId = offerInfo.getLong("id");
      // Without a parent view no check runs, so message stays null and billStatus stays empty.
      String message = null;
      String billStatus = "";
      if (null != this.getView().getParentView()) {
        // 变更信息单权限单独处理
        if ("tso_changeletterbill".equals(this.getView().getParentView().getFormShowParameter().getFormId())){
          message = offerSalary.verifyHasPerm(offerId, "tso_somk_offerapproveinfo");
          billStatus = this.getView().getParentView().getModel().getDataEntity().getString("billstatus");
        } else {
          message = offerSalary.verifyHasPerm(offerId, formId);
          billStatus = offerInfo.getString("billstatus");
        }
      }
      // Under wftask, the salary is blocked only when the bill awaits resubmission and the check
      // returned a message; under other apps, any message blocks it. Example: under wftask with a
      // message but a status other than waiting for resubmission, the salary still shows.
      if ("wftask".equals(this.getView().getFormShowParameter().getAppId())){
        if (OfferAuditStatus.WAIT_RESUBMIT.getCode().equals(billStatus) && !HRStringUtils.isEmpty(message)) {
          this.getView().setVisible(Boolean.FALSE, "salaryinfo");
          this.getView().showErrorNotification(message);
        } else {
          this.showOfferSalary(offerInfo);
        }
      } else {
        if (HRStringUtils.isEmpty(message)) {
          this.showOfferSalary(offerInfo);
        } else {
          this.getView().setVisible(Boolean.FALSE, "salaryinfo");
          this.getView().showErrorNotification(message);
        }
      }
    }
  }

  private void showOfferSalary(final DynamicObject offerInfo) {
    offerSalary.showSalaryForm(offerInfo, this.getView());
  }

}
