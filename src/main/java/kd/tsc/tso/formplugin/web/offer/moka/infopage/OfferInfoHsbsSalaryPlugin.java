/*
 * Guards and handles the salaryitems operation of an offer info tab. beforeDoOperation checks
 * permission for the offer in the offerid field and cancels the operation with an error when the
 * check returns a message. afterDoOperation, on success, loads that offer and opens tso_salarypage
 * as a modal carrying the offer's appfile id, number and id.
 */
package kd.tsc.tso.formplugin.web.offer.moka.infopage;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.ORM;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.formplugin.web.offer.AbstractOfferDynamicFramePlugin;

/**
 * offer信息tab页面
 */
public class OfferInfoHsbsSalaryPlugin extends AbstractOfferDynamicFramePlugin {
  private final OfferServiceHelper offerServiceHelper = OfferServiceHelper.getInstance();

  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    super.beforeDoOperation(args);
    AbstractOperate operate = (AbstractOperate) args.getSource();
    if ("salaryitems".equals(operate.getOperateKey() )) {
      // The offerid field value is cast straight to Long; showSalaryFormHandle reads the same
      // field again to load the offer.
      Long offerId = (Long) getModel().getValue("offerid");
      //校验权限
      String message = new OfferSalaryService().verifyHasPerm(offerId, "tso_offerbase_info");
      if (!HRStringUtils.isEmpty(message)) {
        this.getView().showErrorNotification(message);
        // 取消操作
        args.setCancel(true);
      }
    }
  }


  @Override
  public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
    String operateKey = afterDoOperationEventArgs.getOperateKey();
    // Runs only for a successful salaryitems operation, so a cancel in beforeDoOperation never
    // opens the form.
    if ("salaryitems".equals(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()){
      //展示薪酬页面
      this.showSalaryFormHandle();
    }

  }


  private void showSalaryFormHandle() {
    Long offerId = (Long) getModel().getValue("offerid");
    DynamicObject offerInfo = offerServiceHelper.loadSingle(offerId);
    FormShowParameter salaryForm = new FormShowParameter();
    Map<String, Object> paramMap = new HashMap<>();
    paramMap.put("appId", offerInfo.getLong("appfile.id"));
    paramMap.put("offerCode", offerInfo.getString("number"));
    //候选人详情下offer详情相关tab页签，给offerId字段赋值避免报错
    if (0L == offerInfo.getLong("id")) {
      offerInfo.set("id", ORM.create().genLongId(offerInfo.getDynamicObjectType().getName()));
    }
    paramMap.put("offerId", offerInfo.getString("id"));
    salaryForm.setFormId("tso_salarypage");
    salaryForm.setStatus(OperationStatus.VIEW);
    salaryForm.setCustomParams(paramMap);

    // Closing the modal calls back this class with the action key showSalary.
    salaryForm.setCloseCallBack(new CloseCallBack(this.getClass().getName(), "showSalary"));
    // The modal show type is applied only when the parameter has an open style.
    Optional.ofNullable(salaryForm.getOpenStyle()).ifPresent(style -> style.setShowType(ShowType.Modal));

    this.getView().showForm(salaryForm);
  }



}
