package kd.tsc.tso.business.domain.offer.service;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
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
        if (PermissionServiceHelper.checkPermission(TSCRequestContext.getUserId(), "tso", formId, VIEW_SALARY_PERM_ITEM)) {
            return "";
        }
        return ResManager.loadKDString("无查看该Offer薪酬的权限，请联系管理员。", "OfferSalaryService_0", "tsc-tso-business");
    }
}
