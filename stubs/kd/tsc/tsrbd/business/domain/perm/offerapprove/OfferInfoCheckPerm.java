/* Replacement of the recruitment base-data app: the candidate privacy permission of the pages showing an offer. */
package kd.tsc.tsrbd.business.domain.perm.offerapprove;

import kd.bos.form.IFormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class OfferInfoCheckPerm {

    /** Permission item on the application file that shows the candidate's private data (resume, evaluations). */
    public static final String CANDIDATE_PRIVACY = "candprivacy";

    /** Keeps in the page cache ("hasAllCandPerm") whether the user may see all of the candidate's data. */
    public void setPermCache(IFormView view) {
        view.getPageCache().put("hasAllCandPerm", String.valueOf(PermissionServiceHelper.checkPermission(
            TSCRequestContext.getUserId(), "tsrbd", "tspr_appfile", CANDIDATE_PRIVACY)));
    }
}
