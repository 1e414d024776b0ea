/*
 * Fills the labels of an Offer header view from a prepared OfferHeadInfoBO and handles clicks on
 * the candidate name label or its icon. Before a click, it loads the candidate file and cancels
 * with a tip if that file is flagged deleted. On the click itself, it loads the file again and
 * opens its form. The candidate id comes from the model's offer field, or from the appfile page
 * parameter when that field is empty.
 */
package kd.tsc.tso.business.domain.offer.service.head;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.business.domain.offer.bo.OfferHeadInfoBO;
import kd.tsc.tso.common.constants.offer.OfferHeadInfoConstants;
import kd.tsc.tso.common.util.OfferShowParamUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;

/**
 * 单据头页面：显示单据头信息，点击候选人时打开候选人档案
 */
public class OfferHeadFormPluginService implements OfferHeadInfoConstants {

    private static final OfferHeadFormPluginService INSTANCE = new OfferHeadFormPluginService();

    public static OfferHeadFormPluginService getInstance() {
        return INSTANCE;
    }

    public void initPageInfo(IFormView headView, OfferHeadInfoBO headInfoBO) {
        setText(headView, LBL_NUMBER, headInfoBO.getNumber());
        setText(headView, LBL_APPLY_TIME, headInfoBO.getApplyTime());
        setText(headView, LBL_APPLICANT, headInfoBO.getApplicantName());
        setText(headView, LBL_RECRUIT_TYPE, headInfoBO.getRecruitType());
        setText(headView, LBL_BUS_UNIT, headInfoBO.getBusUnit());
        // The status label is written only when a status is known; otherwise it keeps its current
        // text rather than showing a dash.
        if (headInfoBO.getOfferStatus() != null) {
            // The status record is looked up in tso_offerstatus with the status code as the key,
            // and its name is shown.
            DynamicObject status = new HRBaseServiceHelper("tso_offerstatus").queryOne(headInfoBO.getOfferStatus().getCode());
            setText(headView, LBL_STATUS, status.getString("name"));
        }
    }

    private static void setText(IFormView headView, String key, String text) {
        Label label = headView.getControl(key);
        // null is shown as a dash; an empty string is shown as it is.
        label.setText(text == null ? "-" : text);
    }

    /**
     * 点击候选人前：候选人已删除时提示并取消
     */
    public void handleCddNameBeforeClickEvt(BeforeClickEvent evt, IFormView headView) {
        if (isCandidateControl(evt.getSource())) {
            DynamicObject appFile = getAppFile(headView);
            // A file that cannot be found does not cancel the click; only one that exists and is
            // flagged deleted does.
            if (appFile != null && appFile.getBoolean("isdelete")) {
                headView.showTipNotification(ResManager.loadKDString("候选人已被删除，请刷新数据。",
                    "OfferHeadFormPluginService_0", "tsc-tso-business"));
                evt.setCancel(true);
            }
        }
    }

    /**
     * 点击候选人：打开候选人档案
     */
    public void handleCddNameLblClickEvt(EventObject evt, IFormView headView) {
        // Clicks from controls other than the two candidate controls open nothing.
        DynamicObject appFile = isCandidateControl(evt.getSource()) ? getAppFile(headView) : null;
        if (appFile != null) {
            headView.showForm(OfferShowParamUtils.getAppFileParam(appFile.getLong("id"), headView.getPageId()));
        }
    }

    private static boolean isCandidateControl(Object source) {
        // The event source is cast to Control, and only the candidate name label and the candidate
        // icon keys match.
        String key = ((Control) source).getKey();
        return LBL_CANDIDATE_NAME.equals(key) || VECTOR_APP_FILE.equals(key);
    }

    /**
     * 单据头中Offer的候选人，从库中重新读取；新建时取页面参数appfile
     */
    private static DynamicObject getAppFile(IFormView headView) {
        DynamicObject offer = (DynamicObject) headView.getModel().getValue("offer");
        // The offer field wins when it is set. The page parameter is read only for a new Offer,
        // and either id is parsed through its string form, so a number or a numeric string both
        // work.
        Object appFileId = offer != null ? offer.getLong("appfile.id") : headView.getFormShowParameter().getCustomParam("appfile");
        return appFileId == null ? null : AppFileHelper.queryOne(Long.parseLong(appFileId.toString()));
    }
}
