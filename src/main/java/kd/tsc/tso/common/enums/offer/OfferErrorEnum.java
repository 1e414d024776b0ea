/*
 * Lists the reasons an offer button check can fail, each with a stable code and a Chinese default
 * message. getMsg localizes the message on every call, using a key built from the code.
 */
package kd.tsc.tso.common.enums.offer;

import kd.bos.dataentity.resource.ResManager;

/**
 * Offer按钮校验失败的原因
 */
public enum OfferErrorEnum {

    /**
     * The constant name can differ from its code: OFFER_NOT_EXIST carries OFFER_ERR_001 and
     * LETTER_NOT_EXIST carries LETTER_ERR_001, so any lookup must match on the code string.
     */
    OFFER_NOT_EXIST("OFFER_ERR_001", "Offer不存在，请刷新数据。"),
    ABANDON_ERR_001("ABANDON_ERR_001", "Offer已废弃，不能重复废弃。"),
    ABANDON_ERR_002("ABANDON_ERR_002", "Offer审批中，不能废弃。"),
    ABANDON_ERR_003("ABANDON_ERR_003", "Offer已终止，不能废弃。"),
    LETTER_NOT_EXIST("LETTER_ERR_001", "Offer Letter不存在，请刷新数据。"),
    DELAYSEND_ERR_001("DELAYSEND_ERR_001", "只有待发送的Offer Letter可以延迟发送。"),
    DELAYREPLY_ERR_001("DELAYREPLY_ERR_001", "只有已发送且待回复或已超时的Offer Letter可以延期回复。"),
    REPLACEREPLY_ERR_001("REPLACEREPLY_ERR_001", "只有已发送且待回复的Offer Letter可以代候选人回复。"),
    SEND_ERR_001("SEND_ERR_001", "只有审批通过的Offer可以发送。"),
    SEND_ERR_002("SEND_ERR_002", "Offer Letter已发送，不能重复发送。"),
    UNSUBMIT_ERR_001("UNSUBMIT_ERR_001", "只有已提交的单据可以撤销提交。"),
    CHGVALIDTIME_ERR_001("CHGVALIDTIME_ERR_001", "候选人已回复的Offer Letter不能变更有效期。"),
    INDUCTION_END_ERR_001("INDUCTION_END_ERR_001", "入职协同不存在，请刷新数据。"),
    INDUCTION_END_ERR_002("INDUCTION_END_ERR_002", "入职协同已终止入职，不能重复终止。"),
    INDUCTION_END_ERR_003("INDUCTION_END_ERR_003", "候选人已入职，不能终止入职。"),
    DELETE_ERR_001("DELETE_ERR_001", "只有待申请的Offer可以删除。"),
    STARTIDC_ERR_001("STARTIDC_ERR_001", "只有Offer Letter已接受的Offer可以开始入职。"),
    STARTIDC_ERR_002("STARTIDC_ERR_002", "Offer已开始入职，不能重复操作。"),
    SUBMIT_ERR_001("SUBMIT_ERR_001", "只有待申请的Offer可以提交。"),
    BILL_ABANDON_ERR_001("BILL_ABANDON_ERR_001", "单据已废弃，不能重复废弃。"),
    BILL_ABANDON_ERR_002("BILL_ABANDON_ERR_002", "只能废弃审批状态为“待重新提交”的单据。");

    private final String code;
    private final String msg;

    OfferErrorEnum(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        // The key is OfferErrorEnum_ plus the code; for example, SEND_ERR_002 resolves under
        // OfferErrorEnum_SEND_ERR_002. Changing a code therefore changes the key that its
        // translations are matched on.
        return ResManager.loadKDString(msg, "OfferErrorEnum_" + code, "tsc-tso-common");
    }
}
