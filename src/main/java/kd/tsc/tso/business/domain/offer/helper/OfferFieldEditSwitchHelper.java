/*
 * Saves the per-field edit settings of an Offer page. updateFieldSwitch reads the settings string
 * the page left in its cache, then updates the Offer's single switch record or creates one.
 */
package kd.tsc.tso.business.domain.offer.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Offer的字段编辑开关(tso_offerfieldswitch)：页面缓存fieldSwitchCacheKey中各字段是否可编辑的设置，按Offer保存
 */
public class OfferFieldEditSwitchHelper {

    private static final OfferFieldEditSwitchHelper INSTANCE = new OfferFieldEditSwitchHelper();

    private final HRBaseServiceHelper switchHelper = new HRBaseServiceHelper("tso_offerfieldswitch");

    public static OfferFieldEditSwitchHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 保存页面上的字段编辑开关，页面没有设置时不变
     */
    public void updateFieldSwitch(IFormView view, long offerId) {
        String fieldEnable = view.getPageCache().get("fieldSwitchCacheKey");
        // A null or empty cache value leaves the stored record untouched.
        if (HRStringUtils.isEmpty(fieldEnable)) {
            return;
        }
        // There is one record per Offer: it is looked up by Offer id and reused when found.
        DynamicObject fieldSwitch = switchHelper.queryOne(new QFilter("offer", "=", offerId).toArray());
        if (fieldSwitch == null) {
            fieldSwitch = switchHelper.generateEmptyDynamicObject();
            fieldSwitch.set("offer", offerId);
        }
        // The cached string is stored as it is, and its format is set by whatever wrote the cache.
        fieldSwitch.set("fieldenable", fieldEnable);
        switchHelper.saveOne(fieldSwitch);
    }
}
