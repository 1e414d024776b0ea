/*
 * Checks one function permission item for the current user on an offer form, through a stateless
 * singleton.
 */
package kd.tsc.tso.business.domain.offer.service;

import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * Offer页面的功能权限
 */
public class OfferPermService {

    private static final OfferPermService INSTANCE = new OfferPermService();

    public static OfferPermService getInstance() {
        return INSTANCE;
    }

    /**
     * 当前用户在页面上有无该权限项
     *
     * @param orgId 当前用户的业务组织，权限由宿主按用户判断
     */
    public boolean verifyHasPerm(String permItem, String formId, long orgId) {
        // The check uses the current request's user id, the app code tso, the form id and the
        // permission item.
        return PermissionServiceHelper.checkPermission(TSCRequestContext.getUserId(), "tso", formId, permItem);
    }
}
