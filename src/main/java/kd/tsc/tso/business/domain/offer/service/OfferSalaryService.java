/*
 * Offer salary support: a view-salary permission check, a walk up the department tree to find the
 * managing organisation for a business type, and an embedded salary page. showSalaryForm opens the
 * salary page inside the offer page and stores its page id in the page cache under "salary" plus
 * the offer id. saveSalary reads the same key to find that page and run an operation on it, so the
 * page must have been opened first.
 */
package kd.tsc.tso.business.domain.offer.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * Offer薪酬
 */
public class OfferSalaryService {

    /** 查看薪酬的权限项 */
    public static final String VIEW_SALARY_PERM_ITEM = "viewsalary";

    /**
     * 当前用户能否在该页面查看Offer的薪酬
     *
     * @return 能查看时为空，否则为提示
     */
    public String verifyHasPerm(long offerId, String formId) {
        // An empty string means permission is granted, so callers test for emptiness rather than
        // null.
        if (PermissionServiceHelper.checkPermission(TSCRequestContext.getUserId(), "tso", formId, VIEW_SALARY_PERM_ITEM)) {
            return "";
        }
        return ResManager.loadKDString("无查看该Offer薪酬的权限，请联系管理员。", "OfferSalaryService_0", "tsc-tso-business");
    }

    /**
     * 拟入职部门对应业务类型的管理组织：部门没有配置时沿上级部门查找，都没有时为null
     */
    public DynamicObject getSalaryOrg(long adminOrgId, Long businessTypeId) {
        HRBaseServiceHelper relHelper = new HRBaseServiceHelper("hr_orgbizrel");
        DynamicObject adminOrg = new HRBaseServiceHelper("hr_adminorg").queryOne(adminOrgId);
        // Each step looks for a relation between the current department and the business type. A
        // department without one passes the search to its parent, so a team under a division that
        // has a relation gets the division's organisation.
        while (adminOrg != null) {
            DynamicObject rel = relHelper.queryOne(new QFilter[]{new QFilter("adminorg", "=", adminOrg.getLong("id")),
                new QFilter("biztype", "=", businessTypeId)});
            if (rel != null) {
                return rel.getDynamicObject("org");
            }
            // A department with no parent ends the loop, and the result is null.
            adminOrg = adminOrg.getDynamicObject("parent");
        }
        return null;
    }

    /**
     * 在页面的salaryinfo中打开Offer的定薪页面，页面id记在页面缓存"salary"+OfferId下
     */
    public void showSalaryForm(DynamicObject offer, IFormView view) {
        FormShowParameter salaryForm = new FormShowParameter();
        salaryForm.setFormId("hcdm_candecidedpage");
        // The salary page opens in the same status as the offer page, so a view-only offer shows
        // its salary view-only.
        salaryForm.setStatus(view.getFormShowParameter().getStatus());
        salaryForm.setCustomParam("appId", offer.getLong("appfile.id"));
        salaryForm.setCustomParam("offerCode", offer.getString("number"));
        // The offer id is passed as text, while appId is passed as a long.
        salaryForm.setCustomParam("offerId", offer.getString("id"));
        salaryForm.getOpenStyle().setTargetKey("salaryinfo");
        salaryForm.getOpenStyle().setShowType(ShowType.InContainer);
        view.showForm(salaryForm);
        // The page id is stored after showForm, under the same key that saveSalary reads.
        view.getPageCache().put("salary" + offer.getString("id"), salaryForm.getPageId());
    }

    /**
     * 保存薪酬：保密薪酬(定薪类型2)定在薪酬系统的定薪页面，页面打开时对其执行同一操作
     *
     * @return success是否成功，message失败的提示，operation_result定薪页面的操作结果
     */
    public Map<String, Object> saveSalary(IFormView view, String opKey) {
        Map<String, Object> result = new HashMap<>(4);
        // Success defaults to true, so an offer without confidential salary, or without an open
        // salary page, runs nothing here and succeeds.
        result.put("success", Boolean.TRUE);
        DynamicObject offer = view.getModel().getDataEntity(true);
        String salaryPageId = view.getPageCache().get("salary" + offer.getString("id"));
        IFormView salaryView = salaryPageId == null ? null : view.getView(salaryPageId);
        if ("2".equals(offer.getString("salarytype")) && salaryView != null) {
            OperationResult operationResult = salaryView.invokeOperation(opKey);
            // The salary page's operation result decides success, and the full result is returned
            // under operation_result.
            result.put("success", operationResult.isSuccess());
            result.put("operation_result", operationResult);
        }
        return result;
    }
}
