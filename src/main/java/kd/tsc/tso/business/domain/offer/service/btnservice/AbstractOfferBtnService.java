/*
 * Shared base for Offer buttons that check many Offers at once: canExecute loads the selected
 * Offers in one query, fails missing or deleted ones, and passes the rest to each subclass's
 * verifyOffer, collecting pass ids and failure records. Subclasses then act on the pass ids
 * through loadOffers, updateLetters and sendSalaryMq, which read the Offers again instead of
 * reusing the checked objects.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tspr.business.domain.mq.producer.ProducerExecution;

/**
 * Offer按钮服务：逐条校验选中的Offer，已删除的Offer都不通过
 */
public abstract class AbstractOfferBtnService {

    /**
     * Output follows the order of offerIds: for ids [1, 2, 3] with 2 not found, 2 fails as
     * OFFER_NOT_EXIST with an empty number and only 1 and 3 reach verifyOffer.
     */
    public OfferVerifyResult canExecute(List<Long> offerIds) {
        // Collectors.toMap throws IllegalStateException if two loaded Offers share an id.
        Map<Long, DynamicObject> offers = loadOffers(offerIds).stream()
            .collect(Collectors.toMap(offer -> offer.getLong("id"), Function.identity()));
        OfferVerifyResult result = new OfferVerifyResult();
        for (Long offerId : offerIds) {
            DynamicObject offer = offers.get(offerId);
            // Missing and deleted Offers are caught first, so verifyOffer never sees null or a
            // deleted Offer.
            OfferErrorEnum error = offer == null || offer.getBoolean("isdelete") ? OfferErrorEnum.OFFER_NOT_EXIST : verifyOffer(offer);
            if (error == null) {
                result.getPassIds().add(offerId);
            } else {
                result.getFailInfos().add(new VerifyOfferFailedInfo(offerId, offer == null ? "" : offer.getString("number"), error));
            }
        }
        return result.judge();
    }

    /**
     * 校验一条未删除的Offer
     *
     * @return 不通过的原因，通过时为null
     */
    protected abstract OfferErrorEnum verifyOffer(DynamicObject offer);

    protected List<DynamicObject> loadOffers(List<Long> offerIds) {
        return Arrays.asList(OfferServiceHelper.getInstance().queryOfferByIdList(offerIds, null));
    }

    /**
     * 校验Offer的Offer Letter：没有Offer Letter，或其状态不允许时不通过
     */
    protected static OfferErrorEnum verifyLetter(DynamicObject offer, Predicate<DynamicObject> allowed, OfferErrorEnum error) {
        DynamicObject letter = offer.getDynamicObject("offerletter");
        if (letter == null) {
            return OfferErrorEnum.LETTER_NOT_EXIST;
        }
        // Null means pass; the given error applies only when a letter exists but fails the
        // predicate.
        return allowed.test(letter) ? null : error;
    }

    /**
     * 修改并保存校验通过的Offer的Offer Letter
     *
     * @return 有Offer Letter被修改时为true
     */
    protected boolean updateLetters(List<Long> passIds, Consumer<DynamicObject> change) {
        // Offers without a letter are dropped here, so they are neither changed nor counted.
        List<DynamicObject> letters = loadOffers(passIds).stream().map(offer -> offer.getDynamicObject("offerletter"))
            .filter(letter -> letter != null).collect(Collectors.toList());
        letters.forEach(change);
        OfferLetterServiceHelper.getInstance().update(letters.toArray(new DynamicObject[0]));
        // True if at least one letter changed; the update above still runs with an empty array.
        return !letters.isEmpty();
    }

    /**
     * 通知薪酬系统（hcdm）Offer的状态变化，只通知薪酬类型为2的Offer
     */
    protected static void sendSalaryMq(List<DynamicObject> offers, String offerStatus) {
        // The constant-first equals skips Offers with a null salary type instead of throwing.
        offers.stream().filter(offer -> "2".equals(offer.getString("salarytype"))).forEach(offer -> {
            Map<String, Object> contentMap = new HashMap<>(4);
            contentMap.put("offerCode", offer.getString("number"));
            contentMap.put("offerId", offer.getLong("id"));
            contentMap.put("offerStatus", offerStatus);
            ProducerExecution.handleExecution("hcdm", contentMap);
        });
    }
}
