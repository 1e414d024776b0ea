/* Replacement of the recruitment base-service app: how a candidate's resume data is shown. */
package kd.tsc.tsrbs.business.domain.rsm.service;

import kd.bos.dataentity.resource.ResManager;

public final class ResumeAnalysisHelper {

    private ResumeAnalysisHelper() {
    }

    /** Years of work as shown: the number and its unit. */
    public static String getWorkYearShow(int workAge) {
        return workAge + ResManager.loadKDString("年", "ResumeAnalysisHelper_0", "tsc-tsrbs-business");
    }
}
