/*
 * Splits a JSON object that maps field keys to edit flags into two lists, editable and not
 * editable, following the object's key iteration order.
 */
package kd.tsc.tso.business.domain.offer.service;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import com.alibaba.fastjson.JSONObject;

/**
 * 字段编辑开关的拆分
 */
public class OfferFieldEnableService {

    private static final OfferFieldEnableService INSTANCE = new OfferFieldEnableService();

    public static OfferFieldEnableService getInstance() {
        return INSTANCE;
    }

    /**
     * @param fieldEnableJson 字段标识对应是否可编辑
     * @return left为可编辑的字段，right为不可编辑的字段
     */
    public Pair<List<String>, List<String>> partJsonByEnable(JSONObject fieldEnableJson) {
        List<String> enableFields = new ArrayList<>();
        List<String> unEnableFields = new ArrayList<>();
        // getBooleanValue yields false for a null value, so such fields fall into the non-editable
        // list.
        for (String field : fieldEnableJson.keySet()) {
            (fieldEnableJson.getBooleanValue(field) ? enableFields : unEnableFields).add(field);
        }
        return Pair.of(enableFields, unEnableFields);
    }
}
