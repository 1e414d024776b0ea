/*
 * Gives singleton access to change-validity records. It loads and updates one record at a time by
 * id through a helper bound to that entity.
 */
package kd.tsc.tso.business.domain.offer.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Offer Letter有效期变更记录(tso_changelettervalid)的查询
 */
public class ChangeLetterValidHelper {

    private static final ChangeLetterValidHelper INSTANCE = new ChangeLetterValidHelper();

    private final HRBaseServiceHelper changeValidHelper = new HRBaseServiceHelper("tso_changelettervalid");

    public static ChangeLetterValidHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the full record by primary key.
     */
    public DynamicObject queryOne(Object changeValidId) {
        return changeValidHelper.queryOne(changeValidId);
    }

    public void updateOne(DynamicObject changeValid) {
        changeValidHelper.updateOne(changeValid);
    }
}
