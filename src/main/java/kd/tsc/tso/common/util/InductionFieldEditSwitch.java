/*
 * Holds an editability flag for each induction registration field; init() sets every field in
 * FIELDS to true.
 */
package kd.tsc.tso.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 入职登记单的字段编辑开关：字段标识对应是否可编辑
 */
public class InductionFieldEditSwitch {

    /** 受开关控制的字段 */
    private static final String[] FIELDS = {"peadminorg", "peposition", "pestdposition", "jobscm", "pejob",
        "joblevel", "jobgrade", "positiontype", "supervisor", "placework", "laborreltypecls", "emprelationtype",
        "postassignmode", "flex_haveperiodterm", "pperiodterm", "pperiodtermunit"};

    /**
     * A LinkedHashMap keeps the entries in FIELDS order, so iterating the map follows the declared
     * field order.
     */
    private final Map<String, Boolean> fieldEditSetting = new LinkedHashMap<>();

    /**
     * 所有字段都可编辑的开关
     */
    public static InductionFieldEditSwitch init() {
        InductionFieldEditSwitch editSwitch = new InductionFieldEditSwitch();
        for (String field : FIELDS) {
            editSwitch.fieldEditSetting.put(field, Boolean.TRUE);
        }
        return editSwitch;
    }

    /**
     * Returns the internal map itself, so callers who change entries change this switch directly.
     */
    public Map<String, Boolean> getFieldEditSetting() {
        return fieldEditSetting;
    }
}
