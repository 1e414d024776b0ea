/*
 * Reads Offer management settings from the application parameters. Each getter fetches one key
 * through getParam, which loads the cached parameter for the fixed APP_ID and the root org
 * returned by BizOrgUnitService. The getters differ only in how they convert the value.
 */
package kd.tsc.tso.business.domain.offer.service.paramconfig;

import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.tsc.tsrbd.business.application.external.org.BizOrgUnitService;

/**
 * Offer管理的参数配置，读取应用参数
 */
public class OfferParamConfigService {

    private static final OfferParamConfigService INSTANCE = new OfferParamConfigService();

    private static final String APP_ID = "1NQEI=GMSBRC";

    public static OfferParamConfigService getInstance() {
        return INSTANCE;
    }

    private Object getParam(String key) {
        // A new AppParam is built on every call, so each getter makes its own cache lookup.
        AppParam appParam = new AppParam();
        appParam.setOrgId(BizOrgUnitService.getView24RootOrgId());
        appParam.setAppId(APP_ID);
        return SystemParamServiceHelper.loadAppParameterFromCache(appParam, key);
    }

    /**
     * 最晚回复期限：自当前日期起最多可延后的天数
     */
    public int getLastReplyTimeConfig() {
        // Casting through Number accepts any numeric type that is stored; a missing value throws
        // NullPointerException.
        return ((Number) getParam("lastreplytime")).intValue();
    }

    /**
     * Offer Letter有效期变更的审批方式：1 走变更申请单审批，2 直接生效
     */
    public int getOfferLetterApprovalConfig() {
        return ((Number) getParam("letteraudit")).intValue();
    }

    /**
     * 默认定薪类型：1 录入薪酬，2 由薪酬系统定薪
     */
    public String getSalaryDetType() {
        // The value is cast to String directly, so a non-string value throws ClassCastException.
        return (String) getParam("salarydettype");
    }

    /**
     * 提交Offer是否需要审批
     */
    public boolean isOfferNeedApprove() {
        // Only Boolean TRUE counts; null or any other value means no approval is needed.
        return Boolean.TRUE.equals(getParam("offerapprove"));
    }

    /**
     * Offer Letter的发送方式：2 作为附件随消息发送
     */
    public String getOfferLetterSendType() {
        return (String) getParam("lettersendtype");
    }

    /**
     * 候选人的登录方式：1 短信验证码登录，2 登录码登录
     */
    public String getLoginType() {
        return (String) getParam("logintype");
    }
}
