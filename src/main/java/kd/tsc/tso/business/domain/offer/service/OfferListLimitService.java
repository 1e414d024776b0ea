/*
 * Default offer list scope hook: it returns null as the permission filter for every filter event.
 */
package kd.tsc.tso.business.domain.offer.service;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.sdk.tsc.tso.extpoint.OfferListService;

/**
 * Offer列表数据范围的默认实现：不另加限制，客户可通过扩展点收窄
 */
public class OfferListLimitService implements OfferListService {

    @Override
    public QFilter getPermFilter(SetFilterEvent event) {
        return null;
    }
}
