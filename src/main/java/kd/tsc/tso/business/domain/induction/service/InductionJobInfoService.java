/*
 * Holds the rules for the job information on the induction form as a stateless singleton.
 * Before-select handlers narrow base-data pickers to rows tied to the parent field already chosen,
 * or to enabled rows. Property-changed handlers push a change down the field chains: job business
 * group to job to job level and grade, admin org to position, and labour relation class to
 * employment form and the probation fields. Replacing or clearing an upper field resets the fields
 * below it and toggles whether they can be edited, are shown or are required.
 */
package kd.tsc.tso.business.domain.induction.service;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.tsc.tso.common.constants.offer.multilanguage.InductionOpMultiLangConstants;
import kd.tsc.tso.common.enums.TSOPreDataEnum;

/**
 * 入职登记单工作信息：基础资料的选择范围和字段变化的联动
 */
public class InductionJobInfoService {

    private static final InductionJobInfoService INSTANCE = new InductionJobInfoService();

    /** 试用期单位：1月（默认），2天 */
    private static final String TERM_UNIT_DAY = "2";

    public static InductionJobInfoService getInstance() {
        return INSTANCE;
    }

    /**
     * 职位：所选申请行政组织的职位
     */
    public void handlePePositionBeforeF7SelectEvt(BeforeF7SelectEvent evt, IFormView view) {
        // With no admin org chosen, filterBy adds nothing and every position is listed.
        filterBy(evt, "adminorg", view.getModel().getValue("peadminorg"));
    }

    /**
     * 申请行政组织：未禁用的组织
     */
    public void handlePeAdminOrgBeforeF7SelectEvt(BeforeF7SelectEvent evt) {
        evt.addCustomQFilter(enabled());
    }

    /**
     * 岗层：所选岗位的岗层，allLevels为true时不限岗位
     */
    public void handleJobLevelF7SelectEvt(IFormView view, BeforeF7SelectEvent evt, boolean allLevels) {
        // With no job chosen, filterBy adds no filter either, so levels are unrestricted in that
        // case too.
        if (!allLevels) {
            filterBy(evt, "job", view.getModel().getValue("pejob"));
        }
    }

    /**
     * 职等：所选岗位的职等，allGrades为true时不限岗位
     */
    public void handleJobGradeF7SelectEvt(IFormView view, BeforeF7SelectEvent evt, boolean allGrades) {
        // Same rule as for job levels: no filter when allGrades is true or no job is chosen.
        if (!allGrades) {
            filterBy(evt, "job", view.getModel().getValue("pejob"));
        }
    }

    /**
     * 职位类别：未禁用的类别
     */
    public void handlePositionTypeF7SelectEvt(IFormView view, BeforeF7SelectEvent evt) {
        evt.addCustomQFilter(enabled());
    }

    /**
     * 岗位业务小组：未禁用的小组
     */
    public void handleJobScmBeforeF7SelectEvt(BeforeF7SelectEvent evt, IFormView view) {
        evt.addCustomQFilter(enabled());
    }

    /**
     * 岗位：所选岗位业务小组的岗位
     */
    public void handlePeJobBeforeF7SelectEvt(BeforeF7SelectEvent evt, IFormView view) {
        // Reads the jobscm field itself; a cleared group leaves jobs unfiltered.
        filterBy(evt, "jobscm", view.getModel().getValue("jobscm"));
    }

    /**
     * 用工形式：所选劳动合同类型分类的用工形式
     */
    public void handleEmpRelationTypeBeforeF7SelectEvt(BeforeF7SelectEvent evt, IFormView view) {
        filterBy(evt, "laborreltypecls", view.getModel().getValue("laborreltypecls"));
    }

    /**
     * 职位：带出职位的岗位
     */
    public void handlePepositionPropertyChangedEvt(PropertyChangedArgs args, IFormView view) {
        setRefOf(view, newValue(args), "pejob");
    }

    /**
     * 申请行政组织：带出其公司，清空职位，有组织时才可填写职位
     */
    public void handlePeAdminOrgPropertyChangedEvt(PropertyChangedArgs args, IFormView view) {
        DynamicObject adminOrg = newValue(args);
        // The company follows the org, and clearing the org clears the company as well.
        view.getModel().setValue("pecompany", adminOrg == null ? null : adminOrg.getDynamicObject("company"));
        // The old position may belong to another org, so it is cleared before the user picks
        // again.
        view.getModel().setValue("peposition", null);
        view.setEnable(adminOrg != null, "peposition");
    }

    /**
     * 岗位业务小组：清空不属于它的岗位
     */
    public void handleJobScmPropertyChangedEvt(PropertyChangedArgs args, IFormView view) {
        DynamicObject jobScm = newValue(args);
        DynamicObject job = (DynamicObject) view.getModel().getValue("pejob");
        // A job is kept only if its own group id equals the new group's id. For example, a job in
        // group 7 survives a change to group 7 but is cleared on a change to group 9 or to none.
        if (job != null && (jobScm == null || job.getLong("jobscm.id") != jobScm.getLong("id"))) {
            view.getModel().setValue("pejob", null);
        }
    }

    /**
     * 岗位：清空岗层和职等，有岗位时才可填写
     */
    public void handlePeJobPropertyChangedEvt(PropertyChangedArgs args, IFormView view) {
        // Level and grade belong to the previous job, so both are cleared on any change, and they
        // can be edited only while a job is set.
        view.getModel().setValue("joblevel", null);
        view.getModel().setValue("jobgrade", null);
        view.setEnable(newValue(args) != null, "joblevel", "jobgrade");
    }

    /**
     * 劳动合同类型分类：清空用工形式；试用期转正和返聘不约定试用期，且锁定
     */
    public void handleLaborrelTypeClsPropertyChangeEvt(PropertyChangedArgs args, IFormView view) {
        DynamicObject laborRelTypeCls = newValue(args);
        view.getModel().setValue("emprelationtype", null);
        view.setEnable(laborRelTypeCls != null, "emprelationtype");
        // A cleared class maps to id 0, which matches neither preset id, so the probation switch
        // is unlocked.
        long clsId = laborRelTypeCls == null ? 0L : laborRelTypeCls.getLong("id");
        boolean noPeriodTerm = clsId == TSOPreDataEnum.LABORRELRELTYPECLS_PROBATION.getId()
            || clsId == TSOPreDataEnum.LABORRELRELTYPECLS_REHIRE.getId();
        if (noPeriodTerm) {
            // For the two preset classes, no probation is forced and the switch is then locked so
            // the user cannot turn it back on.
            view.getModel().setValue("ishaveperiodterm", "0");
        }
        // Any other class unlocks the switch but keeps its current value.
        view.setEnable(!noPeriodTerm, "flex_haveperiodterm");
    }

    /**
     * 是否约定试用期：约定时显示试用期且必录，不约定时清空并隐藏
     */
    public void handleHavePeriodTermPropertyChangeEvt(PropertyChangedArgs args, IFormView view) {
        // The switch stores "1" for yes; any other value, including null, counts as no.
        boolean hasPeriodTerm = "1".equals(args.getChangeSet()[0].getNewValue());
        // Length and unit are cleared before being hidden, so values the user can no longer see
        // are not kept.
        if (!hasPeriodTerm) {
            view.getModel().setValue("pperiodterm", null);
            view.getModel().setValue("pperiodtermunit", null);
        }
        view.setVisible(hasPeriodTerm, "prpesalaryinfo", "pperiodterm", "pperiodtermunit");
        ((FieldEdit) view.getControl("pperiodterm")).setMustInput(hasPeriodTerm);
    }

    /**
     * 试用期单位：按新单位校验试用期
     */
    public void handlePeriodTermUnitPropertyChangeEvt(PropertyChangedArgs args, IFormView view) {
        checkPeriodTerm(view);
    }

    /**
     * 试用期：不能超过6个月或180天
     */
    public void handlePeriodTermPropertyChangeEvt(PropertyChangedArgs args, IFormView view) {
        checkPeriodTerm(view);
    }

    /**
     * 岗位分配方式：1按岗位，2按职位，3按标准职位；显示并必录对应字段，清空不用的职位
     */
    public void handlePostAssignModePropertyChangeEvt(PropertyChangedArgs args, IFormView view) {
        // String.valueOf turns a null new value into "null", which matches no mode and hides both
        // position fields.
        String mode = String.valueOf(args.getChangeSet()[0].getNewValue());
        boolean byPosition = "2".equals(mode);
        boolean byStdPosition = "3".equals(mode);
        view.setVisible(byPosition, "peposition");
        view.setVisible(byStdPosition, "pestdposition");
        view.setVisible(byPosition || byStdPosition, "jobscm");
        ((FieldEdit) view.getControl("peposition")).setMustInput(byPosition);
        ((FieldEdit) view.getControl("pestdposition")).setMustInput(byStdPosition);
        ((FieldEdit) view.getControl("pejob")).setMustInput("1".equals(mode));
        // In modes 2 and 3 the job is locked because the position handlers fill it from the chosen
        // position or standard position. Only mode 1 makes the job required.
        view.setEnable(!byPosition && !byStdPosition, "pejob");
        // The value of a position field that is now hidden is dropped, so a choice made in an
        // earlier mode is not kept.
        if (!byPosition) {
            view.getModel().setValue("peposition", null);
        }
        if (!byStdPosition) {
            view.getModel().setValue("pestdposition", null);
        }
    }

    /**
     * 标准职位：带出标准职位的岗位
     */
    public void handlePeStdPositionPropertyChangedEvt(PropertyChangedArgs args, IFormView view) {
        setRefOf(view, newValue(args), "pejob");
    }

    /**
     * Matches every enable value except "0", so only rows marked as disabled are excluded.
     */
    private static QFilter enabled() {
        return new QFilter("enable", "!=", "0");
    }

    /**
     * Adds an equality filter on the chosen object's primary key; a null or non-object value adds
     * nothing.
     */
    private static void filterBy(BeforeF7SelectEvent evt, String field, Object value) {
        if (value instanceof DynamicObject) {
            evt.addCustomQFilter(new QFilter(field, "=", ((DynamicObject) value).getPkValue()));
        }
    }

    /**
     * Precondition: the changed field holds base data, since the new value is cast to
     * DynamicObject; only the first entry of the change set is read.
     */
    private static DynamicObject newValue(PropertyChangedArgs args) {
        return (DynamicObject) args.getChangeSet()[0].getNewValue();
    }

    /** 职位或标准职位的岗位带到目标字段，没有时清空 */
    private static void setRefOf(IFormView view, DynamicObject position, String target) {
        // Copies the job of the chosen position into the target field; clearing the position
        // clears the target too.
        view.getModel().setValue(target, position == null ? null : position.getDynamicObject("job"));
    }

    /**
     * The limit is 180 when the unit is "2" (days) and 6 otherwise, including when the unit is
     * null. For example, a length of 7 with unit "2" passes, but 7 with any other unit exceeds 6,
     * so a tip is shown and the length is cleared.
     */
    private static void checkPeriodTerm(IFormView view) {
        IDataModel model = view.getModel();
        Object term = model.getValue("pperiodterm");
        boolean byDay = TERM_UNIT_DAY.equals(model.getValue("pperiodtermunit"));
        // The value is parsed from its string form into BigDecimal, so any numeric field type is
        // compared the same way.
        if (term != null && new BigDecimal(term.toString()).compareTo(BigDecimal.valueOf(byDay ? 180 : 6)) > 0) {
            view.showTipNotification(InductionOpMultiLangConstants.periodTermTooLong(byDay));
            model.setValue("pperiodterm", null);
        }
    }
}
