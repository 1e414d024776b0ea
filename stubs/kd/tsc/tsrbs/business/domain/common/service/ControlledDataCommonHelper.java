/* Replacement of the recruitment base-service app: which controlled base data a business unit may use. */
package kd.tsc.tsrbs.business.domain.common.service;

import java.util.Arrays;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.application.external.org.BizOrgUnitService;

public final class ControlledDataCommonHelper {

    private ControlledDataCommonHelper() {
    }

    /** Enabled ("1") and audited ("C") data created by the unit itself or by the group's root organisation. */
    public static List<QFilter> getEnableAndPassStatusQFilter(String appId, String entityNumber, long orgId) {
        return Arrays.asList(new QFilter("enable", "=", "1"), new QFilter("status", "=", "C"),
            new QFilter("createorg", "in", Arrays.asList(orgId, BizOrgUnitService.getView24RootOrgId())));
    }
}
