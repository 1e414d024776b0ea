/*
 * Gives singleton access to Offer Letter records. Static helpers read and set status references by
 * code, and checkValidDay counts the days left until a validity date.
 */
package kd.tsc.tso.business.domain.offer.helper;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Offer Letter(tso_offerletter)的查询和保存
 */
public class OfferLetterServiceHelper {

    private static final OfferLetterServiceHelper INSTANCE = new OfferLetterServiceHelper();

    private final HRBaseServiceHelper letterHelper = new HRBaseServiceHelper("tso_offerletter");

    public static OfferLetterServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Same call as loadSingle: the full record read by id.
     */
    public DynamicObject queryOne(Object letterId) {
        return letterHelper.queryOne(letterId);
    }

    public void update(DynamicObject[] letters) {
        letterHelper.update(letters);
    }

    /**
     * Offer Letter状态、回复状态或数据状态的编码，即其基础资料的id
     */
    public static long statusOf(DynamicObject letter, String statusField) {
        // Status fields are references whose record id is the status code.
        return letter.getLong(statusField + ".id");
    }

    /**
     * 按编码设置状态类基础资料
     */
    public static void setStatus(DynamicObject letter, String statusField, Long code) {
        // Finds the entity the field refers to from the letter's type metadata, then loads that
        // record by code. Nothing is cached, so each call runs a query.
        String entity = letter.getDataEntityType().getRefEntity(statusField);
        letter.set(statusField, new HRBaseServiceHelper(entity).queryOne(code));
    }

    public DynamicObject loadSingle(Object letterId) {
        return letterHelper.queryOne(letterId);
    }

    /**
     * 距有效期还有几天：当天到期为0，已过期为负数
     */
    public long checkValidDay(Date validtime) {
        // Both sides become calendar days in the server's time zone, so the time of day is
        // dropped. Example: a validity two days after today gives 2, and one day before today
        // gives -1. A null date throws.
        LocalDate validDay = Instant.ofEpochMilli(validtime.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
        return ChronoUnit.DAYS.between(LocalDate.now(), validDay);
    }

    /**
     * 按条件和排序查询第一条Offer Letter，没有时为null
     */
    public DynamicObject queryOne(String selectProperties, QFilter[] filters, String orderBy) {
        // Loads every match and then takes the first, so pass orderBy when the choice matters.
        DynamicObject[] letters = letterHelper.query(selectProperties, filters, orderBy);
        return letters.length == 0 ? null : letters[0];
    }
}
