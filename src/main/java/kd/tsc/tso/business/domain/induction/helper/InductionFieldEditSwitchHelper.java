/*
 * Reads an induction record's field edit switch through a shared singleton and parses it as JSON.
 * The result maps field keys to whether they can be edited, and it is null when the record or its
 * stored text is missing.
 */
package kd.tsc.tso.business.domain.induction.helper;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 入职协同的字段编辑开关，存于入职协同的fieldeditswitch
 */
public class InductionFieldEditSwitchHelper {

    private static final InductionFieldEditSwitchHelper INSTANCE = new InductionFieldEditSwitchHelper();

    public static InductionFieldEditSwitchHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @param inductionId 入职协同id
     * @return 字段标识对应是否可编辑，没有配置时为null
     */
    public JSONObject queryFieldEnableJsonByOfferId(Long inductionId) {
        // A missing record is handled the same way as an empty switch.
        DynamicObject induction = InductionFormHelper.Singleton.INSTANCE.getInstance().queryOne(inductionId);
        String fieldSwitch = induction == null ? null : induction.getString("fieldeditswitch");
        // Empty text returns null instead of being parsed, so callers must check for null before
        // reading keys.
        return HRStringUtils.isEmpty(fieldSwitch) ? null : JSONObject.parseObject(fieldSwitch);
    }
}
