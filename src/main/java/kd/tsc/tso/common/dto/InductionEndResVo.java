/*
 * Carries the reason type id, reason id and explanation entered when ending an induction, as an
 * immutable, serializable value.
 */
package kd.tsc.tso.common.dto;

import java.io.Serializable;

/**
 * 终止入职弹窗填写的终止原因类型、终止原因和说明
 */
public class InductionEndResVo implements Serializable {

    /**
     * A fixed serial version id keeps serialized instances readable for as long as the fields stay
     * the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The ids are primitive longs, so they can never be null. TSOPreDataEnum holds the preset ids
     * for the "other" reason type and reason.
     */
    private final long endIdcReasonTypeId;
    private final long endIdcReasonId;
    private final String endIdcReasonText;

    public InductionEndResVo(long endIdcReasonTypeId, long endIdcReasonId, String endIdcReasonText) {
        this.endIdcReasonTypeId = endIdcReasonTypeId;
        this.endIdcReasonId = endIdcReasonId;
        this.endIdcReasonText = endIdcReasonText;
    }

    public long getEndIdcReasonTypeId() {
        return endIdcReasonTypeId;
    }

    public long getEndIdcReasonId() {
        return endIdcReasonId;
    }

    public String getEndIdcReasonText() {
        return endIdcReasonText;
    }
}
