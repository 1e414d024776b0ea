/*
 * Forwards lookups of change-validity records to ChangeLetterValidHelper and adds no logic of its
 * own.
 */
package kd.tsc.tso.business.domain.offer.helper;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Offer Letter有效期变更记录的查询，即ChangeLetterValidHelper所查的tso_changelettervalid
 */
public class ChangeOfferLetterHelper {

    private static final ChangeOfferLetterHelper INSTANCE = new ChangeOfferLetterHelper();

    public static ChangeOfferLetterHelper getInstance() {
        return INSTANCE;
    }

    /**
     * selectProperties is not used: the full record is loaded by id, with the long id boxed before
     * the call.
     */
    public DynamicObject queryOne(String selectProperties, long changeValidId) {
        return ChangeLetterValidHelper.getInstance().queryOne(changeValidId);
    }
}
