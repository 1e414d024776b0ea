/*
 * Finds which key fields of an offer approval bill page differ from the stored offer, and returns
 * their display names in a fixed order.
 */
package kd.tsc.tso.business.domain.offer.service;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;

/**
 * 重新提交Offer审批单前修改的关键字段
 */
public final class OfferKeyWordsChangeService {

    private static final String PROJECT = "tsc-tso-business";

    private OfferKeyWordsChangeService() {
    }

    /**
     * 页面上与库中Offer不同的关键字段的名称
     *
     * @param offerInfoView 编辑Offer信息的Offer审批单页面
     */
    public static List<String> getKeyWordNameList(IFormView offerInfoView) {
        // LinkedHashMap keeps the returned names in this order, start date first.
        Map<String, String> keyWords = new LinkedHashMap<>(4);
        keyWords.put("pemploymenttime", ResManager.loadKDString("拟入职日期", "OfferKeyWordsChangeService_0", PROJECT));
        keyWords.put("peadminorg", ResManager.loadKDString("拟入职部门", "OfferKeyWordsChangeService_1", PROJECT));
        DynamicObject bill = offerInfoView.getModel().getDataEntity(true);
        // The stored offer is looked up from the bill and must be found, because its fields are
        // read below.
        DynamicObject offer = OfferBillServiceHelper.getInstance().getOfferByBillDt(bill);
        return keyWords.entrySet().stream()
            .filter(keyWord -> !Objects.equals(valueOf(bill.get(keyWord.getKey())), valueOf(offer.get(keyWord.getKey()))))
            .map(Map.Entry::getValue).collect(Collectors.toList());
    }

    /**
     * Base data references are compared by primary key, so the same department loaded twice counts
     * as unchanged. Other values use equals, and two nulls are equal.
     */
    private static Object valueOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
