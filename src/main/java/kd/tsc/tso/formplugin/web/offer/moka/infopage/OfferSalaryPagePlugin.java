/*
 * Once data is bound, embeds the candidate salary page hcdm_candecidedpage read-only into the
 * flexpanelap panel. It forwards the appId, offerCode and offerId custom params it received, the
 * same keys OfferInfoHsbsSalaryPlugin puts on tso_salarypage.
 */
package kd.tsc.tso.formplugin.web.offer.moka.infopage;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.formplugin.web.offer.AbstractOfferDynamicFramePlugin;

/**
 * 薪资福利Tab页面
 */

public class OfferSalaryPagePlugin extends AbstractOfferDynamicFramePlugin {

  @Override
  public void afterBindData(EventObject e) {

    Map<String, Object> customParams = this.getCustomParams();
    // 展示薪酬
    FormShowParameter salaryForm = new FormShowParameter();
    Map<String, Object> paramMap = new HashMap<>();
    paramMap.put("appId", customParams.get("appId"));
    paramMap.put("offerCode", customParams.get("offerCode"));
    paramMap.put("offerId", customParams.get("offerId"));
    salaryForm.setFormId("hcdm_candecidedpage");
    salaryForm.setStatus(OperationStatus.VIEW);
    salaryForm.setCustomParams(paramMap);
    salaryForm.getOpenStyle().setTargetKey("flexpanelap");
    salaryForm.getOpenStyle().setShowType(ShowType.InContainer);
    //薪酬列表页面权限判断
    if (null != this.getView().getParentView()) {
      String appId = this.getView().getParentView().getFormShowParameter().getAppId();
      if (HRStringUtils.equals("wftask", appId)) {
        paramMap.put("hasRight", "1");
        salaryForm.setHasRight(true);
      }
    }

    this.getView().showForm(salaryForm);
  }



}
