/*
 * Controls which fields of the induction registration form's basic-info section are visible,
 * required and editable. afterLoadData shows the probation fields only when the entity has a
 * probation term, and beforeBindData turns the candidate's numeric work age into display text.
 * afterBindData first applies the field-edit switch set, then fills a missing candidate age, then
 * runs handleFieldEdit's dependency rules; because those rules run last, they win for the fields
 * they touch. The switch set is kept as JSON in the page cache under "fieldSwitchCacheKey", so it
 * is queried at most once per page and reused on later binds.
 */
package kd.tsc.tso.formplugin.web.induction.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.DecimalEdit;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tso.business.domain.induction.helper.InductionFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.induction.service.InductionFormService;
import kd.tsc.tso.business.domain.offer.service.OfferFieldEnableService;
import kd.tsc.tso.common.enums.TSOPreDataEnum;
import kd.tsc.tso.common.util.InductionFieldEditSwitch;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @desc: 入职登记单基本信息插件类
 */
public class InductionBasicInfoEdit extends HRCoreBaseBillEdit{

    /**
     * Service instance shared through its singleton; this plugin uses it only to look up the
     * candidate's age when none is stored.
     */
    private InductionFormService inductionFormService = InductionFormService.Singleton.INSTANCE.getInstance();

    @Override
    public void afterLoadData(EventObject eventObject) {
        super.afterLoadData(eventObject);
        //根据是否有试用期控制相关字段显示
        getView().setVisible(OfferUtils.hasPeriodTerm(getModel().getDataEntity(true)),
                "prpesalaryinfo", "pperiodterm", "pperiodtermunit");
    }

    /**
     * 根据候选人的工作年限，显示工作年限
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        int workAge = getModel().getDataEntity(true).getInt("candidateworkage");
        if(!HRObjectUtils.isEmpty(workAge)){
            // The numeric work age is converted to display text and written to "workage" before
            // the controls bind, so the text appears on first render.
            String workYear =  ResumeAnalysisHelper.getWorkYearShow(workAge );
            getModel().setValue("workage", workYear);
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        //有试用期时，试用期必录
        Object newValue = getModel().getValue("ishaveperiodterm");
        DecimalEdit pPeriodTermEdit = this.getView().getControl("pperiodterm");
        // The required flag is only switched on here; for any other value the control keeps the
        // required state from its metadata.
        if("1".equals(newValue)){
            pPeriodTermEdit.setMustInput(Boolean.TRUE);
        }
      
        // The cast assumes the form was opened with a BillShowParameter, which is what carries the
        // custom "fromPage" parameter and the bill pk.
        BillShowParameter showParameter = (BillShowParameter) getView().getFormShowParameter();
        // 从入职申请界面打开时，初始化字段编辑开关
        if (HRStringUtils.equals(showParameter.getCustomParam("fromPage"), "appFilePage")) {
            // From the application page there is no saved bill, so 0 is passed to get the
            // all-editable default switches, and the return skips the pk parsing and the age
            // lookup below.
            initFieldEditSwitchInfo(0L);
            handleFieldEdit();
            return;
        }
        // The bill pk doubles as the offer id used to query the field-edit configuration.
        long offerId = Long.parseLong(showParameter.getPkId().toString());
        initFieldEditSwitchInfo(offerId);


        int age = getModel().getDataEntity(true).getInt("candidateage");
        // An age of 0 is taken as "not stored": the age is looked up from the linked application
        // file, written back, and the control is refreshed so the new value shows.
        if (age == 0){
            long appFilePkId = getModel().getDataEntity(true).getLong("appfile.id");
            age = inductionFormService.getCandidateAge(appFilePkId);
            getModel().setValue("candidateage", age);
            //更新候选人年龄
            getView().updateView("candidateage");
        }
        // Runs after initFieldEditSwitchInfo so that these dependency rules override the switch
        // settings for the same fields.
        handleFieldEdit();
    }

    /**
     * Each dependent field is enabled only when the field it depends on is filled. Position needs
     * an admin org, job level and grade need a job, and employment relation type needs a labor
     * relation type category. The job field is only ever disabled here, for post assignment modes
     * "2" and "3", so in mode "1" it keeps its earlier state. When there is no probation term, the
     * term fields are hidden and lockPeriodTerm may lock the switch.
     */
    private void handleFieldEdit() {
        //若没有申请行政组织，不允许填写职位
        Object peAdminOrgValue = getModel().getValue("peadminorg");
        if(peAdminOrgValue == null){
            getView().setEnable(false, "peposition");
        }else {
            getView().setEnable(true, "peposition");
        }

        //若没有填写岗位，不允许填写岗层和职等
        DynamicObject jobDy = (DynamicObject) getModel().getValue("pejob");
        if(HRObjectUtils.isEmpty(jobDy)){
            getView().setEnable(false, "joblevel", "jobgrade");
        }else{
            getView().setEnable(true, "joblevel", "jobgrade");
        }

        //若劳动合同类型分类未填写，不允许填写用工形式
        DynamicObject laborRelTypeClsDy = (DynamicObject) getModel().getValue("laborreltypecls");
        if(HRObjectUtils.isEmpty(laborRelTypeClsDy)){
            getView().setEnable(false, "emprelationtype");
        }else{
            getView().setEnable(true, "emprelationtype");
        }

        String postMode = getModel().getValue("postassignmode").toString();
        if("2".equals(postMode) || "3".equals(postMode)){
            getView().setEnable(false, "pejob");
        }

        String isHavePeriodTerm = (String) getModel().getValue("ishaveperiodterm");
        if(HRStringUtils.equals(isHavePeriodTerm, "0")){
            lockPeriodTerm();
            getView().setVisible(false, "pperiodtermunit", "pperiodterm");
        }else {
            getView().setEnable(true, "flex_haveperiodterm");
        }
    }

    /**
     * 劳动合同类型分类为试用期转正和返聘时,试用期单位和试用期锁定
     */
    private void lockPeriodTerm(){
        // With no labor relation type category there is nothing to lock, and the probation switch
        // panel keeps its state. For the probation-conversion and rehire preset categories, the
        // panel is disabled, "ishaveperiodterm" is forced to "0" and the term fields are hidden,
        // so the user cannot add a probation term.
        DynamicObject laborRelTypeClsDy = (DynamicObject) getModel().getValue("laborreltypecls");
        if(HRObjectUtils.isEmpty(laborRelTypeClsDy)){
            return;
        }
        long laborRelTypeClsDyId = laborRelTypeClsDy.getLong("id");
        if(laborRelTypeClsDyId == TSOPreDataEnum.LABORRELRELTYPECLS_PROBATION.getId()
                || laborRelTypeClsDyId == TSOPreDataEnum.LABORRELRELTYPECLS_REHIRE.getId()){
            getView().setEnable(false, "flex_haveperiodterm");
            getModel().setValue("ishaveperiodterm", "0");
            getView().setVisible(false, "pperiodtermunit", "pperiodterm");
        }
    }

    /**
     * Returns at once in view status, leaving every enable state untouched. Otherwise the
     * configuration JSON comes from the page cache, or is built or queried and then cached. It is
     * split into enabled and disabled field lists, and the disabled list is applied first, so a
     * field named in both lists ends up enabled.
     */
    protected void initFieldEditSwitchInfo(Long offerId) {
        if (getView().getFormShowParameter().getStatus() == OperationStatus.VIEW) {
            return;
        }
        // 直接从缓存获取
        JSONObject fieldEnableJsonObj;
        String fieldEnableJson = getPageCache().get("fieldSwitchCacheKey");
        if (HRStringUtils.isEmpty(fieldEnableJson)) {
            // 从入职申请界面打开且无单据Id时,初始化可编辑字段开关
            if (HRStringUtils.equals(getView().getFormShowParameter().getCustomParam("fromPage"), "appFilePage")
                    && offerId.longValue() == 0L) {
                //初始化字段开关 所有字段是可以编辑的
                InductionFieldEditSwitch fieldEditSetting = InductionFieldEditSwitch.init();
                getPageCache().put("fieldSwitchCacheKey",
                        JSON.toJSON(fieldEditSetting.getFieldEditSetting()).toString());
                // The default settings are cached but not applied on this call; a later call finds
                // them in the cache and applies them through the split below.
                return;
            }
            // 根据入职登记单Id获取配置参数
            fieldEnableJsonObj = InductionFieldEditSwitchHelper.getInstance()
                    .queryFieldEnableJsonByOfferId(offerId);
            // With no configuration found, nothing is cached, so the next call queries again.
            if (Objects.isNull(fieldEnableJsonObj)) {
                return;
            }
            // 放入缓存
            getPageCache().put("fieldSwitchCacheKey",
                    fieldEnableJsonObj.toJSONString());
        } else {
            // 直接从缓存中获取
            fieldEnableJsonObj = JSONObject.parseObject(fieldEnableJson);
        }
        // 获取开启可编辑和不可编辑的字段集
        Pair<List<String>, List<String>> partFieldEnablePair = OfferFieldEnableService.getInstance()
                .partJsonByEnable(fieldEnableJsonObj);
        List<String> enableFieldList = partFieldEnablePair.getLeft();
        List<String> unEnableFieldList = partFieldEnablePair.getRight();
        // 不可编辑
        getView().setEnable(false, unEnableFieldList.toArray(new String[0]));
        // 可编辑
        getView().setEnable(true, enableFieldList.toArray(new String[0]));
    }

}
