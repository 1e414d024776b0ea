/*
 * Wraps the base service helper of the induction entity behind an enum singleton, for looking up a
 * single record and for soft deletion. markDeleted loads each id, sets the isdelete flag on it and
 * writes all records back in one update, so the records stay stored but flagged.
 */
package kd.tsc.tso.business.domain.induction.helper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 入职协同(tso_inductioninfo)的查询和删除
 */
public class InductionFormHelper {

    private final HRBaseServiceHelper inductionHelper = new HRBaseServiceHelper("tso_inductioninfo");

    public enum Singleton {
        INSTANCE;

        private final InductionFormHelper instance = new InductionFormHelper();

        public InductionFormHelper getInstance() {
            return instance;
        }
    }

    public DynamicObject queryOne(Object inductionId) {
        return inductionHelper.queryOne(inductionId);
    }

    /**
     * 删除入职协同：标记为已删除
     */
    public void markDeleted(List<Object> inductionIds) {
        // Ids are loaded one query at a time, in list order.
        DynamicObject[] inductions = inductionIds.stream().map(this::queryOne).toArray(DynamicObject[]::new);
        Arrays.stream(inductions).forEach(induction -> induction.set("isdelete", Boolean.TRUE));
        inductionHelper.update(inductions);
    }
}
