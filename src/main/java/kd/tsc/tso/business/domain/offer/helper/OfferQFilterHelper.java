/*
 * Builds filters that narrow the choices in Offer lists. Status pickers are limited to the codes
 * in this module's status enums. The company picker is limited to companies used on Offers, and
 * another filter limits the list to Offers the current user created.
 */
package kd.tsc.tso.business.domain.offer.helper;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * Offer列表的过滤条件
 */
public final class OfferQFilterHelper {

    private OfferQFilterHelper() {
    }

    /** Offer Letter状态的可选项：本模块的状态 */
    public static QFilter getOfferLetterStatusFilter() {
        // Filters on id because each status record's id is its code, so adding a value to the enum
        // widens the choices.
        return new QFilter("id", "in", Arrays.stream(OfferLetterStatus.values()).map(OfferLetterStatus::getCode).collect(Collectors.toList()));
    }

    /** Offer Letter回复状态的可选项 */
    public static QFilter getOfferReplyStatusFilter() {
        return new QFilter("id", "in", Arrays.stream(OfferLetterReplyStatus.values()).map(OfferLetterReplyStatus::getCode).collect(Collectors.toList()));
    }

    /** Offer Letter数据状态的可选项 */
    public static QFilter getOfferLetterDataStatusFilter() {
        return new QFilter("id", "in", Arrays.stream(OfferLetterDataStatus.values()).map(OfferLetterDataStatus::getCode).collect(Collectors.toList()));
    }

    /** 入职公司的可选项：Offer中的入职公司 */
    public static QFilter getPeCompanyFilter() {
        // Loads the company of every Offer with no filter, then keeps the distinct ids. Example:
        // Offers at companies 7, 7 and 9 give the list 7, 9. With no Offers the list is empty.
        return new QFilter("id", "in", Arrays.stream(OfferServiceHelper.getInstance().query("pecompany", null))
            .map(offer -> offer.getLong("pecompany.id")).distinct().collect(Collectors.toList()));
    }

    /** 当前用户创建的Offer */
    public static QFilter mineCreateOfferFilter() {
        // Compares creator with the current user's id.
        return new QFilter("creator", "=", TSCRequestContext.getUserId());
    }
}
