/*
 * Handles "abandon" on offer application bills and on offer letter validity change bills. After a
 * successful abandon operation, the form id selects a check chain: edit mutex on the linked offer,
 * permission, already abandoned, waiting for resubmission, and (offer bills only) salary
 * permission. A failing check shows a message and returns true, which releases the mutex for
 * offerId. When every check passes, the tso_abandonreason dialog opens with parameters that
 * AbandonReasonPlugin reads. Its returned reason is written in closedCallBack inside one
 * transaction, and the mutex is released after that.
 */
package kd.tsc.tso.formplugin.web.offer.bill;

import com.google.common.collect.Lists;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.Donothing;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterBillHelper;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterValidHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.business.domain.offer.service.btnservice.abandon.OfferBillAbandonService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferAbandonMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class OfferBillBtnAbandonPlugin extends AbstractOfferButtonPlugin {

  /**
   * Static service instance shared by every instance of this plugin.
   */
  private static OfferBillAbandonService abandonService = OfferBillAbandonService.getInstance();

  /**
   * Set by isEdit from the linked offer and used to release the edit mutex. isEdit leaves it
   * unchanged when the offer is null.
   */
  private long offerId;

  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    super.beforeDoOperation(args);

    Object source = args.getSource();
    if (!(source instanceof Donothing)) {
      return;
    }

    Donothing donothing = (Donothing)source;

    // The method ends here for both outcomes; the abandon checks themselves run in
    // afterDoOperation.
    if (!HRStringUtils.equals(donothing.getOperateKey(), "abandon")) {
      return;
    }
  }

  @Override
  public void afterDoOperation(AfterDoOperationEventArgs args) {
    String operateKey = args.getOperateKey();
    // Checks run only after the abandon operation itself has succeeded.
    if ("abandon".equals(operateKey) && args.getOperationResult().isSuccess()) {
      String formId = this.getView().getFormShowParameter().getFormId();
      boolean error = false;
      // Both offer-bill form ids share one check chain. Any other form id leaves error false, so
      // nothing is shown or released.
      switch (formId){
        case "tso_somk_offerapproveinfo":
        case "tso_offerbillinfo":
          error = offerBillAbandonValidator();
          break;
        case "tso_changeletterbill":
          error = offerChangeBillAbandonValidator();
          break;
        default:break;
      }
      // True means a check failed and no dialog was opened, so the mutex is released now. When
      // false, the release waits until closedCallBack.
      if(error){
        OfferEditMutexHelper.releaseMutex(offerId);
      }
    }
  }

    /**
     * Here permission is checked before the edit mutex, the reverse of the offer-bill chain.
     * Returns true on any failure and false once the reason dialog is shown.
     */
    private boolean offerChangeBillAbandonValidator() {
        // 下面进行 “废弃”权限校验
        if (!OfferPermService.getInstance().verifyHasPerm("bar_abandon",
                "tso_changeletterbill", TSCRequestContext.getOrgId())) {
            this.getView()
                    .showTipNotification(
                            ResManager.loadKDString("您没有Offer Letter有效期变更申请单的“废弃”功能权限，请联系管理员。",
                                    "OfferBillBtnAbandonPlugin_4", "tsc-tso-formplugin"));
            return true;
        }
        DynamicObject dataEntity = getModel().getDataEntity(true);
        // A null offer reference makes isEdit skip the mutex check.
        DynamicObject offer = dataEntity.getDynamicObject("offer");
        // The "{0}" placeholder is replaced in isEdit with the name of the user holding the edit.
        StringBuilder stringBuilder =
                new StringBuilder(ResManager.loadKDString("{0}正在PC端编辑该记录，请稍后重试或联系系统管理员。",
                        "OfferBillBtnAbandonPlugin_9", "tsc-tso-formplugin"));
        if (isEdit(offer, stringBuilder))
            return true;

        // 判断我的单据是否已被废弃
        DynamicObject offerBillInfo = ChangeLetterBillHelper.getInstance()
                .queryOne(getModel().getDataEntity(true).getPkValue());

        // The bill was re-queried by primary key, so these status checks use the stored state
        // rather than the form's copy.
        if (abandonService.isAlrAbandon(offerBillInfo)) {
            this.getView()
                    .showTipNotification(ResManager.loadKDString("Offer Letter有效期变更申请单已废弃，请刷新数据。",
                            "OfferBillBtnAbandonPlugin_6", "tsc-tso-formplugin"));
            return true;
        }

        // 判断我的单据是否待重新提交
        if (!abandonService.isWaitResubmit(offerBillInfo)) {
            this.getView()
                    .showTipNotification(
                            ResManager.loadKDString("只能对审批状态为“待重新提交”的Offer Letter有效期变更申请单进行废弃。",
                                    "OfferBillBtnAbandonPlugin_5", "tsc-tso-formplugin"));
            return true;
        }
        // 弹窗输入废弃原因，再次确认是否废弃
        String title = ResManager.loadKDString("废弃Offer Letter有效期变更申请单",
                "OfferBillBtnAbandonPlugin_7", "tsc-tso-formplugin");
        String confirmTipMultiLang = OfferAbandonMultiLangConstants.abandonChangeBillConfirmBox();
        // closedCallBack acts only on the action id "tso_abandonreason".
        FormShowParameter formShowParameter = abandonService.showAbandonForm("tso_abandonreason", title,confirmTipMultiLang,this);
        // AbandonReasonPlugin.beforeDoOperation resolves this class name through
        // OfferSecondValidatorFactory.
        formShowParameter.setCustomParam(
                "secondValidatorClass",
                "kd.tsc.tso.business.domain.moka.offer.validator.OfferLetterBillAbandonSecondValidator");
        // AbandonReasonPlugin.verifyHasPerm reads this to pick the change-letter permission
        // message.
        formShowParameter.setCustomParam("formId","tso_changeletterbill");
        this.getView()
                .showForm(formShowParameter);
        // False keeps the mutex held until closedCallBack releases it.
        return false;
    }

    /**
     * Records the offer id in offerId, then returns true when checkOfferIsEditing reports at least
     * one editing record. Only the first record's user name goes into the message.
     */
    private boolean isEdit(DynamicObject offer,StringBuilder stringBuilder){
        if (offer != null) {
            offerId = offer.getLong("id");

            DynamicObject[] editObjs = OfferEditMutexHelper.checkOfferIsEditing(Lists.newArrayList(offerId));
            if (editObjs != null && editObjs.length > 0) {
                String userName = editObjs[0].getString("user.name");
                // Every "{0}" in the template is replaced with the user name before the tip is
                // shown.
                String newStr = stringBuilder.toString().replace("{0}", userName);
                this.getView().showTipNotification(newStr);
                return true;
            }

        }
        return false;
    }

    private boolean offerBillAbandonValidator() {
        // Offer编辑互斥
        DynamicObject dataEntity = getModel().getDataEntity(true);
        // The linked offer is resolved from the bill data through getOfferByBillDt.
        DynamicObject offer = OfferBillServiceHelper.getInstance().getOfferByBillDt(dataEntity);
        StringBuilder stringBuilder =
                new StringBuilder(ResManager.loadKDString("{0}正在PC端编辑该记录，请稍后重试或联系系统管理员。",
                        "OfferBillBtnAbandonPlugin_8", "tsc-tso-formplugin"));
        // Here the mutex is checked before permission, so an offer being edited elsewhere is
        // reported even to users who lack the abandon right.
        if(isEdit(offer,stringBuilder)){
            return true;
        }

        // 下面进行 “废弃”权限校验
        if (!OfferPermService.getInstance().verifyHasPerm("bar_abandon",
                "tso_somk_offerbill", TSCRequestContext.getOrgId())) {
            this.getView().showTipNotification(ResManager
                    .loadKDString("您没有Offer申请单的“废弃”权限，请联系管理员。", "OfferBillBtnAbandonPlugin_0", "tsc-tso-formplugin"));
            return true;
        }

        // 判断我的单据是否已被废弃
        DynamicObject offerBillInfo = OfferBillServiceHelper.getInstance()
                .queryOne(super.getModel().getDataEntity(true).getPkValue());

        if(abandonService.isAlrAbandon(offerBillInfo)){
            this.getView().showTipNotification(
                    ResManager.loadKDString("Offer申请单已废弃，请刷新数据。", "OfferBillBtnAbandonPlugin_2", "tsc-tso-formplugin"));
            return true;
        }

        // 判断我的单据是否待重新提交
        if(!abandonService.isWaitResubmit(offerBillInfo)){
            this.getView().showTipNotification(
                    ResManager.loadKDString("只能对审批状态为“待重新提交”的Offer申请单操作废弃。", "OfferBillBtnAbandonPlugin_1", "tsc-tso-formplugin"));
            return true;
        }


        // 对薪酬数据做校验
        String salaryType = offer.getString("salarytype");
        if ("2".equals(salaryType)) {
            OfferSalaryService offerSalaryService = new OfferSalaryService();
            // The salary permission is checked against "tso_somk_offerapproveinfo"; a non-empty
            // result is shown as an error and stops the abandon.
            String res = offerSalaryService.verifyHasPerm(offer.getLong("id"), "tso_somk_offerapproveinfo");
            if (!HRStringUtils.isEmpty(res)) {
                getView().showErrorNotification(res);
                return true;
            }
        }

        // 弹窗输入废弃原因，再次确认是否废弃
        String title = ResManager.loadKDString("废弃Offer申请单",
                "OfferBillBtnAbandonPlugin_3", "tsc-tso-formplugin");
        String confirmTipMultiLang = OfferAbandonMultiLangConstants.abandonBillConfirmBox();
        FormShowParameter formShowParameter = abandonService.showAbandonForm("tso_abandonreason", title,confirmTipMultiLang,this);
        formShowParameter.setCustomParam(
                "secondValidatorClass",
                "kd.tsc.tso.business.domain.moka.offer.validator.OfferBillAbandonSecondValidator");
        // Both offer-bill forms pass "tso_somk_offerapproveinfo", so AbandonReasonPlugin shows the
        // Offer-application permission message for either one.
        formShowParameter.setCustomParam("formId","tso_somk_offerapproveinfo");
        this.getView().showForm(formShowParameter);
        return false;
    }

  @Override
  public void closedCallBack(ClosedCallBackEvent event) {
    String actionId = event.getActionId();

    if (HRStringUtils.equals(actionId, "tso_abandonreason")) {
      // Null return data skips every write, but the mutex release after this block still runs.
      Optional.ofNullable(event.getReturnData()).ifPresent(abandonDesc -> {
        // All status writes and the refresh share one transaction handle that the
        // try-with-resources closes.
        try (TXHandle tx = TX.required();) {
          try {
            String formId = this.getView().getFormShowParameter().getFormId();
            DynamicObject dataEntity = getModel().getDataEntity(true);
            // The same form-id routing as afterDoOperation picks which bill type to update; other
            // form ids write nothing but still refresh and report success.
            switch (formId){
              case "tso_somk_offerapproveinfo":
              case "tso_offerbillinfo":
                updateOfferBill(abandonDesc, dataEntity);
                break;
              case "tso_changeletterbill":
                updateOfferLetterChangeBill(abandonDesc, dataEntity);
                break;
              default:break;
            }
            // Refreshes the form after the writes so it shows the abandoned status.
            getView().invokeOperation("refresh");
            getView().showSuccessNotification(ResManager.loadKDString("废弃成功",
                    "OfferBillBtnAbandonPlugin_10", "tsc-tso-formplugin"));
          } catch (Exception e) {
            // Any failure marks the transaction for rollback before rethrowing, so status changes
            // in either update method are not kept.
            tx.markRollback();
            throw new KDBizException("abandon offer bill fail.");
          }
        }
      });
      // 事务结束后释放编辑锁
      OfferEditMutexHelper.releaseMutex(offerId);
    }

  }

  // 已废弃的处理逻辑
  private void updateOfferLetterChangeBill(Object abandonDesc, DynamicObject dataEntity) {
    // 更改单据相关数据
    dataEntity.set("billstatus", OfferAuditStatus.ALR_ABANDON.getCode());
    // The bill is set to ALR_ABANDON with the dialog's reason and saved before its workflow is
    // cancelled.
    dataEntity.set("offerabandondesc", abandonDesc);
    ChangeLetterBillHelper.getInstance().updateOne(dataEntity);

    // 终止对应流程实例
    ChangeLetterBillHelper.getInstance().cancelWorkFlow(new DynamicObject[]{dataEntity});
    // 同步更新offer的offerletter审批状态
    Long offerId = dataEntity.getLong("offer.id");
    // The linked offer is loaded by the bill's "offer.id", and its letterauditstatus is set to the
    // same abandoned code.
    DynamicObject offerInfo = OfferServiceHelper.getInstance().queryOne(offerId);
    offerInfo.set("letterauditstatus", OfferAuditStatus.ALR_ABANDON.getCode());
    OfferServiceHelper.getInstance().updateOne(offerInfo);
    // 更新LetterValid对象的状态
    Long letterValidId = dataEntity.getLong("changelettervalid.id");
    DynamicObject letterValidObj = ChangeLetterValidHelper.getInstance().queryOne(letterValidId);
    // The linked letter-valid record is set to status "E" and saved.
    letterValidObj.set("lettervalidstatus", "E");
    ChangeLetterValidHelper.getInstance().updateOne(letterValidObj);
  }

  /**
   * The bill header and every entry row are set to ALR_ABANDON and saved, and then the workflow is
   * cancelled. The linked offer then gets the abandoned bill status and is reset to the PRE_APPLY
   * offer status.
   */
  private void updateOfferBill(Object abandonDesc, DynamicObject dataEntity) {
    dataEntity.set("billstatus", OfferAuditStatus.ALR_ABANDON.getCode());
    dataEntity.set("offerabandondesc", abandonDesc);

    DynamicObjectCollection entryEntity =
        dataEntity.getDynamicObjectCollection("entryentity");
    // Each entry row gets the abandoned audit status before the single updateOne saves the bill.
    entryEntity.stream().forEach(
        entry -> entry.set("offerauditstatus", OfferAuditStatus.ALR_ABANDON.getCode()));

    OfferBillServiceHelper.getInstance().updateOne(dataEntity);

    // 最后终止实例更新offer中的状态
    abandonService.cancelWorkFlow(new DynamicObject[] {dataEntity});

    DynamicObject offerByBillDt =
        OfferBillServiceHelper.getInstance().getOfferByBillDt(dataEntity);
    // The linked offer is looked up again from the bill data so its own billstatus matches the
    // abandoned bill.
    offerByBillDt.set("billstatus", OfferAuditStatus.ALR_ABANDON.getCode());
    // 添加对应的Offer状态
    offerByBillDt.set("status", BusinessDataServiceHelper.loadSingle(OfferStatus.PRE_APPLY.getCode(), "tso_offerstatus"));
    OfferServiceHelper.getInstance().updateOne(offerByBillDt);
  }

}
