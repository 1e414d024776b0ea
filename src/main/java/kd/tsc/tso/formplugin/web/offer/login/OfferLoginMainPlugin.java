/*
 * Acts as a shell form. While its data is created, it checks the custom params and then embeds a
 * child login form, chosen by login type, into the model_flexpanelap container. The same params
 * are passed on to that child. An OfferInvalidException from the check shows the invalid-offer
 * page instead and is logged.
 */
package kd.tsc.tso.formplugin.web.offer.login;

import java.util.Map;

import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tso.business.domain.offer.service.login.OfferLoginMainService;
import kd.tsc.tso.common.constants.offer.login.OfferLoginTypeConstants;
import kd.tsc.tso.common.enums.offer.login.OfferLoginMainParamEnum;
import kd.tsc.tso.common.exception.OfferInvalidException;
import kd.tsc.tso.formplugin.web.offer.AbstractOfferDynamicFramePlugin;

/**
 * @description Offer 登录主页面
 * 1. 校验入参是否正确
 * 2. 校验入参关联的业务数据是否合法
 * 3. 根据登录类型跳转到对应的页面（本页面只是一个壳）
 */
public class OfferLoginMainPlugin extends AbstractOfferDynamicFramePlugin {

    private static final Log log = LogFactory.getLog(OfferLoginMainService.class);

    private static final String KEY_MODEL_FLEXPANELAP = "model_flexpanelap";

    /**
     * Assigned in createNewData before switchPage runs; showPage forwards it, so it must be set
     * before any showPage call.
     */
    private Map<String, Object> paramMap;

    private final OfferLoginMainService loginMainService = OfferLoginMainService.Singleton.INSTANCE.getInstance();

    @Override
    public void createNewData(BizDataEventArgs e) {
        try {
            paramMap = getCustomParams();
            // 校验数据是否合法，不合法的话，页面跳转到异常提醒页面
            loginMainService.checkDataValid(paramMap);
            // 根据页面类型，跳转到对应的页面
            switchPage();
        } catch (OfferInvalidException ex) {
            showPage("tso_offerinvalidinfo");
            log.error(ex);
        }
    }

    /**
     * 根据 Offer 信息入参中的登录类型跳转到对应的页面
     */
    public void switchPage() {
        // type is read through toString and parsed, so a number or a numeric string both work. A
        // type mapped to SMS_LOGIN opens tso_offersmslogin, PASS_LOGIN opens tso_offercodelogin,
        // and any other type opens the invalid page.
        int type = Integer.parseInt(getCustomParams().get(OfferLoginMainParamEnum.TYPE.key).toString());
        switch (OfferLoginTypeConstants.LoginTypeEnum.getLoginType(type)) {
            case SMS_LOGIN:
                showPage("tso_offersmslogin");
                break;
            case PASS_LOGIN:
                showPage("tso_offercodelogin");
                break;
            default:
                showPage("tso_offerinvalidinfo");
        }
    }

    /**
     * 在 main 页面中嵌入对应的页面
     *
     * @param formId 对应页面 ID
     */
    private void showPage(String formId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.setCustomParams(paramMap);
        // InContainer with this target key renders the child inside the shell's panel, not in a
        // separate window.
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(KEY_MODEL_FLEXPANELAP);
        this.getView().showForm(showParameter);
    }

}
