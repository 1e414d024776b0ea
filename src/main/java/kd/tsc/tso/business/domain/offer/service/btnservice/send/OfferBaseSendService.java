/*
 * Implements the send button: verifyOffer passes Offers that are approved and have a letter not
 * yet sent, and sendOffer applies the values from the send form. The contact is always saved; only
 * when isgtannex is true is the letter loaded, filled and marked sent, waiting for a reply and
 * valid, after which the Offer records the chosen template.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.send;

import java.util.Date;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.helper.OfferContHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.AbstractOfferBtnService;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;

/**
 * 发送Offer：审批通过且Offer Letter未发送的Offer可以发送
 */
public class OfferBaseSendService extends AbstractOfferBtnService {

    private static final OfferBaseSendService INSTANCE = new OfferBaseSendService();

    public static OfferBaseSendService getInstance() {
        return INSTANCE;
    }

    @Override
    protected OfferErrorEnum verifyOffer(DynamicObject offer) {
        // The Offer status is checked first, so an unapproved Offer fails with SEND_ERR_001 even
        // if its letter is missing or sent.
        if (OfferStatusUtil.getOfferStatus(offer) != OfferStatus.APPLY_PASS) {
            return OfferErrorEnum.SEND_ERR_001;
        }
        // Any letter status except already sent passes, so a letter waiting to be sent or in any
        // other state can be sent.
        return verifyLetter(offer, letter -> OfferLetterServiceHelper.statusOf(letter, "letterstatus")
            != OfferLetterStatus.ALR_SEND.getCode(), OfferErrorEnum.SEND_ERR_002);
    }

    /**
     * 按发送页面发送Offer：记下报到联系人；勾选立即发送时，Offer Letter记下最晚回复时间(亦为有效期)、报到地址、消息的发送对象、
     * 登录方式和登录凭证，置为已发送、待回复、有效，Offer记下所用的模板
     */
    public void sendOffer(DynamicObject notice) {
        long letterId = notice.getLong("letterid");
        // The contact is saved before the isgtannex check, so it is kept even when nothing is
        // sent.
        OfferContHelper.saveConnect(letterId, notice);
        if (!notice.getBoolean("isgtannex")) {
            return;
        }
        OfferLetterServiceHelper letterHelper = OfferLetterServiceHelper.getInstance();
        DynamicObject letter = letterHelper.loadSingle(letterId);
        letter.set("lastreplytime", notice.getDate("lastreplytime"));
        // The valid time is set to the same date as the latest reply time.
        letter.set("validtime", notice.getDate("lastreplytime"));
        letter.set("reportaddress", notice.get("reportaddress"));
        letter.set("candidatenoticeopen", notice.getBoolean("candidatenoticeopen"));
        letter.set("rcpersonopen", notice.getBoolean("rcpersonopen"));
        letter.set("logintype", notice.getInt("logintype"));
        // A random UUID with its hyphens removed gives a 32-character hexadecimal key, new on each
        // send.
        letter.set("loginkey", UUID.randomUUID().toString().replace("-", ""));
        letter.set("sendtime", new Date());
        OfferLetterServiceHelper.setStatus(letter, "letterstatus", OfferLetterStatus.ALR_SEND.getCode());
        OfferLetterServiceHelper.setStatus(letter, "replystatus", OfferLetterReplyStatus.WAIT_REPLY.getCode());
        OfferLetterServiceHelper.setStatus(letter, "datastatus", OfferLetterDataStatus.VALID.getCode());
        letterHelper.update(new DynamicObject[]{letter});
        DynamicObject offer = OfferServiceHelper.getInstance().queryOne(notice.getLong("offerid"));
        offer.set("template", notice.get("template"));
        OfferServiceHelper.getInstance().updateOne(offer);
    }
}
