package kd.tsc.tso.business.domain.induction.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 入职协同(tso_inductioninfo)的查询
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
}
