package kd.tsc.tso.common.enums.offer;

import kd.bos.dataentity.resource.ResManager;

/**
 * Offer按钮校验失败的原因
 */
public enum OfferErrorEnum {

    OFFER_NOT_EXIST("OFFER_ERR_001", "Offer不存在，请刷新数据。"),
    ABANDON_ERR_001("ABANDON_ERR_001", "Offer已废弃，不能重复废弃。"),
    ABANDON_ERR_002("ABANDON_ERR_002", "Offer审批中，不能废弃。"),
    ABANDON_ERR_003("ABANDON_ERR_003", "Offer已终止，不能废弃。");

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
        return ResManager.loadKDString(msg, "OfferErrorEnum_" + code, "tsc-tso-common");
    }
}
