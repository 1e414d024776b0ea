/*
 * Hosts a communication-record form inside the offer display page's collapsible box
 * flex_commrecbox. The box is hidden after binding. It opens automatically when the pageOpenType
 * custom param is "msg" or "fol", opens when btn_commrec is clicked, and closes on vectorap_close.
 * Each opening builds a CommRecPageParam from the custom params and the offer's application file.
 * It serializes that object to JSON and shows tsrbs_commrec_form in add-new status inside
 * flex_commrecform.
 */
package kd.tsc.tso.formplugin.web.offer.subpage;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.Map;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.util.StringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsrbs.common.entity.commrec.CommRecPageParam;

public class OfferShowSlidePlugin extends HRDynamicFormBasePlugin {

    @Override
    public void registerListener(EventObject e) {
        // Without this registration, click would never receive the open and close buttons.
        this.addClickListeners(new String[]{"btn_commrec", "vectorap_close"});
    }

    /**
     * "fol" opens the record form with its follow-up view. A missing or unrecognised pageOpenType
     * leaves the box closed.
     */
    private void checkTypeOpenCommrecForm() {
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        if (params.get("pageOpenType") == null) {
            return;
        }
        if (params.get("pageOpenType").equals("msg")) {
            this.openCommForm(false);
        } else if (params.get("pageOpenType").equals("fol")) {
            this.openCommForm(true);
        }
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The box starts hidden each time data binds, and only an open type or a click shows it.
        this.getView().setVisible(false, new String[]{"flex_commrecbox"});
        checkTypeOpenCommrecForm();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("btn_commrec".equals(key)) {
            this.openCommForm(false);
        } else if ("vectorap_close".equals(key)) {
            this.getView().setVisible(false, new String[]{"flex_commrecbox"});
        }
    }

    /**
     * Each call shows a fresh add-new form in the same container. homePage=folTask is sent only
     * for the follow-up case.
     */
    private void openCommForm(Boolean isTabFol) {
        this.getView().setVisible(true, new String[]{"flex_commrecbox"});
        FormShowParameter commRecShowParameter = new FormShowParameter();
        OpenStyle commRecOpenStyle = commRecShowParameter.getOpenStyle();
        commRecShowParameter.getOpenStyle().setTargetKey("flex_commrecform");
        commRecShowParameter.setFormId("tsrbs_commrec_form");
        commRecShowParameter.setStatus(OperationStatus.ADDNEW);
        commRecShowParameter.setCustomParam("paramJson", JSON.toJSONString(getPageParam()));
        if (isTabFol) {
            commRecShowParameter.setCustomParam("homePage","folTask"); //查看详情显示跟进内容
        }
        // The show type is set only when an open style exists, so the form is embedded rather than
        // popped up.
        Optional.ofNullable(commRecOpenStyle).ifPresent(style -> style.setShowType(ShowType.InContainer));
        this.getView().showForm(commRecShowParameter);
    }

    /**
     * 构建参数对象
     */
    private CommRecPageParam getPageParam() {
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        CommRecPageParam commRecPageParam = new CommRecPageParam();
        if (params.get("pageOpenType") != null && !"".equals(params.get("pageOpenType"))) {
            commRecPageParam.setPageOpenType(params.get("pageOpenType").toString());
        }
        // commrecId is converted with toString, so a numeric id is passed on as text.
        if (params.get("commrecId") != null && !"".equals(params.get("commrecId"))) {
            commRecPageParam.setCommrecId(params.get("commrecId").toString());
        }
        if (StringUtils.isNotEmpty((String) params.get("followTaskId"))) {
            commRecPageParam.setFollowTaskId((String) params.get("followTaskId"));
        }
        if (StringUtils.isNotEmpty((String) params.get("openTabPage"))) {
            commRecPageParam.setOpenTabPage((String) params.get("openTabPage"));
        }
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObject appFileDt = dataEntity.getDynamicObject("appfile");
        commRecPageParam.setAppFileId(appFileDt.getString("id"));
        String candidateName = dataEntity.getString("candidatename");
        commRecPageParam.setAppFileName(candidateName);
        // The business id and the "offer" type tie the new record to this offer bill.
        commRecPageParam.setBusinessId(String.valueOf(this.getModel().getValue("id")));
        commRecPageParam.setBusinessType("offer");
        DynamicObject recruStg = appFileDt.getDynamicObject("recrustg");
        commRecPageParam.setRecruStgId(String.valueOf(recruStg.getLong("id")));
        commRecPageParam.setRecruStgName(recruStg.getString("name"));
        DynamicObject recruStat = appFileDt.getDynamicObject("recrustat");
        commRecPageParam.setRecruStatId(String.valueOf(recruStat.getLong("id")));
        commRecPageParam.setRecruStatName(recruStat.getString("name"));
        DynamicObject recruitType = dataEntity.getDynamicObject("recrutyp");
        commRecPageParam.setRecruTypeId(String.valueOf(recruitType.getLong("id")));
        commRecPageParam.setSysMessagePageId("tso_offerbase_info");
        DynamicObject position = appFileDt.getDynamicObject("position");
        commRecPageParam.setPositionId(position.getLong("id"));
        commRecPageParam.setPositionNumber(position.getString("number"));
        commRecPageParam.setPositionName(position.getString("name"));
        DynamicObject stdRsm = appFileDt.getDynamicObject("stdrsm");
        commRecPageParam.setStdRsmId(stdRsm.getString("id"));

        return commRecPageParam;
    }

}
