/*
 * Reads the reason display configuration and splits its reason field names into enabled and
 * disabled lists, optionally only for the offer's current status.
 */
package kd.tsc.tso.business.domain.offer.service;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Offer列表“最新原因”列的展示配置(tso_offershowreason)：Offer状态及要展示的原因字段
 */
public final class OfferReasonShowService {

    private OfferReasonShowService() {
    }

    /**
     * @param offer Offer
     * @param matchStatus 为true时只取Offer当前状态的配置
     * @return left为启用的配置的字段名，right为未启用的
     */
    public static Pair<List<String>, List<String>> getShowReason(DynamicObject offer, boolean matchStatus) {
        // With matchStatus false the filters are null, so all configuration rows are read and the
        // offer is not used.
        QFilter[] filters = matchStatus ? new QFilter("offerstatus", "=", offer.getLong("status.id")).toArray() : null;
        List<String> enabled = new ArrayList<>();
        List<String> disabled = new ArrayList<>();
        // Rows are ordered by id, so each list keeps that order, and duplicate field names stay
        // duplicated.
        for (DynamicObject config : new HRBaseServiceHelper("tso_offershowreason").query("reasonfield,enable", filters, "id")) {
            (config.getBoolean("enable") ? enabled : disabled).add(config.getString("reasonfield"));
        }
        return Pair.of(enabled, disabled);
    }
}
