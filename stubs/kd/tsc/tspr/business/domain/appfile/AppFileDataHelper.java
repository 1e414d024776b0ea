/* Replacement of the recruitment pre-hire app: reads the candidates' application files (tspr_appfile). */
package kd.tsc.tspr.business.domain.appfile;

import kd.bos.dataentity.entity.DynamicObject;

public final class AppFileDataHelper {

    private AppFileDataHelper() {
    }

    /** The application file with its resume (appres), or null. */
    public static DynamicObject queryAppFileById(long id) {
        return AppFileHelper.queryOne(id);
    }
}
