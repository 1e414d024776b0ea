/*
 * Handles form events for an offer's job fields. Before-F7 handlers narrow lookup lists with
 * filters built from values already on the model. Property-changed handlers fill dependent fields
 * and clear stale ones: department to company and position, position or standard position to job,
 * job to job system and to level and grade, and labor relation class to employment relation type
 * and the probation flag. A change to the probation unit or term triggers a length check.
 */
package kd.tsc.tso.business.domain.offer.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.tsc.tso.common.enums.TSOPreDataEnum;

/**
 * Offer任职信息：基础资料的选择范围和字段变化后的联动
 */
public class OfferJobInfoService {

    private static final OfferJobInfoService INSTANCE = new OfferJobInfoService();

    /** 随任职方式切换而保存、恢复的岗位职位字段 */
    private static final String[] POST_FIELDS = {"peposition", "pestdposition", "jobscm", "pejob", "joblevel", "jobgrade"};

    /** 试用期最长6个月，按日计为180日 */
    private static final int MAX_PERIOD_MONTHS = 6;
    /**
     * Limit used when the unit is day. Any other unit, empty included, is checked against
     * MAX_PERIOD_MONTHS.
     */
    private static final int MAX_PERIOD_DAYS = 180;

    /** 试用期单位：日，其余按月 */
    private static final String PERIOD_UNIT_DAY = "day";

    public static OfferJobInfoService getInstance() {
        return INSTANCE;
    }

    /**
     * 岗位：只列出所选拟入职部门的岗位
     */
    public void handlePePositionBeforeF7SelectEvt(IFormView view, BeforeF7SelectEvent evt) {
        // Positions are filtered by adminorg equal to the chosen department's id. With no
        // department chosen, no filter is added.
        addRefFilter(view, evt, "adminorg", "peadminorg");
    }

    /**
     * 拟入职部门：只列出启用的行政组织
     */
    public void handlePeAdminOrgBeforeF7SelectEvt(BeforeF7SelectEvent evt) {
        evt.addCustomQFilter(new QFilter("enable", "=", Boolean.TRUE));
    }

    /**
     * 职级：只列出所选职位的职级范围，showAll时不限
     */
    public void handleJobLevelF7SelectEvt(IFormView view, BeforeF7SelectEvent evt, boolean showAll) {
        // The bounds come from the selected job's low and high job level.
        addRangeFilter(view, evt, "lowjoblevel", "highjoblevel", showAll);
    }

    /**
     * 职等：只列出所选职位的职等范围，showAll时不限
     */
    public void handleJobGradeF7SelectEvt(IFormView view, BeforeF7SelectEvent evt, boolean showAll) {
        addRangeFilter(view, evt, "lowjobgrade", "highjobgrade", showAll);
    }

    /**
     * 岗位类型：只列出启用的类型
     */
    public void handlePositionTypeF7SelectEvt(IFormView view, BeforeF7SelectEvent evt) {
        evt.addCustomQFilter(new QFilter("enable", "=", Boolean.TRUE));
    }

    /**
     * 职位体系：只列出启用的体系
     */
    public void handleJobScmBeforeF7SelectEvt(BeforeF7SelectEvent evt, IFormView view) {
        evt.addCustomQFilter(new QFilter("enable", "=", Boolean.TRUE));
    }

    /**
     * 职位：只列出所选职位体系的职位
     */
    public void handlePeJobBeforeF7SelectEvt(BeforeF7SelectEvent evt, IFormView view) {
        // Jobs are filtered by the chosen job system. An empty job system leaves the list
        // unfiltered.
        addRefFilter(view, evt, "jobscm", "jobscm");
    }

    /**
     * 用工关系类型：只列出所选劳动关系类型下的类型
     */
    public void handleEmpRelationTypeBeforeF7SelectEvt(BeforeF7SelectEvent evt, IFormView view) {
        addRefFilter(view, evt, "laborreltypecls", "laborreltypecls");
    }

    /**
     * 岗位变化：带出岗位的职位
     */
    public void handlePepositionPropertyChangedEvt(PropertyChangedArgs args, IFormView view) {
        // Only the first change in the change set is read.
        DynamicObject position = (DynamicObject) args.getChangeSet()[0].getNewValue();
        if (position != null) {
            // A cleared position leaves the current job in place.
            view.getModel().setValue("pejob", position.getDynamicObject("job"));
        }
    }

    /**
     * 拟入职部门变化：带出所属公司，清空原部门的岗位，有部门时才能选岗位
     */
    public void handlePeAdminOrgPropertyChangedEvt(IFormView view) {
        DynamicObject adminOrg = (DynamicObject) view.getModel().getValue("peadminorg");
        view.getModel().setValue("pecompany", adminOrg == null ? null : adminOrg.getDynamicObject("company"));
        // The position is cleared on every department change, including when the department is
        // cleared.
        view.getModel().setValue("peposition", null);
        // With no department the position is disabled; the position F7 filter needs a department
        // to narrow its list.
        view.setEnable(adminOrg != null, "peposition");
    }

    /**
     * 职位体系变化：清空不属于该体系的职位
     */
    public void handleJobScmPropertyChangedEvt(IFormView view) {
        DynamicObject jobScm = (DynamicObject) view.getModel().getValue("jobscm");
        DynamicObject job = (DynamicObject) view.getModel().getValue("pejob");
        // A job is kept only when its own job system id equals the chosen one. Clearing the job
        // system clears any job.
        if (job != null && (jobScm == null || job.getLong("jobscm.id") != jobScm.getLong("id"))) {
            view.getModel().setValue("pejob", null);
        }
    }

    /**
     * 职位变化：带出职位体系，清空职级职等，有职位时才能选职级职等
     */
    public void handlePeJobPropertyChangedEvt(IFormView view) {
        IDataModel model = view.getModel();
        DynamicObject job = (DynamicObject) model.getValue("pejob");
        if (job != null) {
            // A cleared job keeps the current job system.
            model.setValue("jobscm", job.getDynamicObject("jobscm"));
        }
        // Level and grade are cleared on every job change, because their allowed ranges come from
        // the job.
        model.setValue("joblevel", null);
        model.setValue("jobgrade", null);
        view.setEnable(job != null, "joblevel", "jobgrade");
    }

    /**
     * 劳动关系类型变化：清空用工关系类型；试用或返聘时不约定试用期且不能修改
     */
    public void handleLaborrelTypeClsPropertyChangeEvt(PropertyChangedArgs args, IFormView view) {
        DynamicObject cls = (DynamicObject) args.getChangeSet()[0].getNewValue();
        view.getModel().setValue("emprelationtype", null);
        view.setEnable(cls != null, "emprelationtype");
        // Probation and rehire classes are recognised by their preset ids. Any other class, or
        // none, keeps the probation flag editable.
        boolean noPeriodTerm = cls != null && (cls.getLong("id") == TSOPreDataEnum.LABORRELRELTYPECLS_PROBATION.getId()
            || cls.getLong("id") == TSOPreDataEnum.LABORRELRELTYPECLS_REHIRE.getId());
        if (noPeriodTerm) {
            // "0" means no probation term is agreed; handleHavePeriodTermPropertyChangeEvt treats
            // only "1" as agreed.
            view.getModel().setValue("ishaveperiodterm", "0");
        }
        view.setEnable(!noPeriodTerm, "flex_haveperiodterm");
    }

    /**
     * 是否约定试用期变化：约定时显示试用期且期限必录，不约定时隐藏并清空期限和单位
     */
    public void handleHavePeriodTermPropertyChangeEvt(PropertyChangedArgs args, IFormView view) {
        // Anything other than the string "1", null included, counts as not agreed.
        boolean havePeriodTerm = "1".equals(args.getChangeSet()[0].getNewValue());
        view.setVisible(havePeriodTerm, "pperiodterm", "pperiodtermunit");
        ((FieldEdit) view.getControl("pperiodterm")).setMustInput(havePeriodTerm);
        if (!havePeriodTerm) {
            // The term is reset to 0 and the unit to empty, so the hidden fields keep no stale
            // values.
            view.getModel().setValue("pperiodterm", 0);
            view.getModel().setValue("pperiodtermunit", "");
        }
    }

    /**
     * 试用期单位变化：按新单位校验期限
     */
    public void handlePeriodTermUnitPropertyChangeEvt(PropertyChangedArgs args, IFormView view) {
        // A unit change can make an existing term too long: 30 passes as days but exceeds 6 as
        // months, so the term is checked again.
        checkPeriodTerm(view);
    }

    /**
     * 试用期期限变化：校验期限
     */
    public void handlePeriodTermPropertyChangeEvt(PropertyChangedArgs args, IFormView view) {
        checkPeriodTerm(view);
    }

    /**
     * 任职方式变化：切回用过的方式时恢复当时的岗位职位（页面缓存postassignmode_方式），否则清空；再按新方式设置显示和必录
     */
    public void handlePostAssignModePropertyChangeEvt(PropertyChangedArgs args, IFormView view) {
        // The new value is converted to text, so a null mode becomes "null", which matches none of
        // the modes below.
        String mode = String.valueOf(args.getChangeSet()[0].getNewValue());
        // Each mode has its own cache key, for example postassignmode_2 for mode 2.
        String cache = view.getPageCache().get("postassignmode_" + mode);
        // The cached text is a Base64-serialized DynamicObject whose values for POST_FIELDS are
        // restored.
        DynamicObject snapshot = cache == null ? null : SerializationUtils.deSerializeFromBase64(cache);
        IDataModel model = view.getModel();
        // Values are set between beginInit and endInit, the model's init mode. The two calls must
        // stay paired.
        model.beginInit();
        for (String field : POST_FIELDS) {
            // With no snapshot, every field in POST_FIELDS is cleared.
            model.setValue(field, snapshot == null ? null : snapshot.get(field));
        }
        model.endInit();
        // Mode 1 requires the job and hides the job system. Mode 2 shows and requires the
        // position. Mode 3 shows and requires the standard position.
        view.setVisible("2".equals(mode), "peposition");
        view.setVisible("3".equals(mode), "pestdposition");
        view.setVisible(!"1".equals(mode), "jobscm");
        ((FieldEdit) view.getControl("peposition")).setMustInput("2".equals(mode));
        ((FieldEdit) view.getControl("pestdposition")).setMustInput("3".equals(mode));
        ((FieldEdit) view.getControl("pejob")).setMustInput("1".equals(mode));
    }

    /**
     * 标准岗位变化：带出标准岗位的职位
     */
    public void handlePeStdPositionPropertyChangedEvt(IFormView view) {
        DynamicObject stdPosition = (DynamicObject) view.getModel().getValue("pestdposition");
        if (stdPosition != null) {
            view.getModel().setValue("pejob", stdPosition.getDynamicObject("job"));
        }
    }

    /**
     * Adds a filter refField = id of the value under modelKey, or no filter when that value is
     * empty.
     */
    private void addRefFilter(IFormView view, BeforeF7SelectEvent evt, String refField, String modelKey) {
        DynamicObject value = (DynamicObject) view.getModel().getValue(modelKey);
        if (value != null) {
            evt.addCustomQFilter(new QFilter(refField, "=", value.getLong("id")));
        }
    }

    private void addRangeFilter(IFormView view, BeforeF7SelectEvent evt, String low, String high, boolean showAll) {
        DynamicObject job = (DynamicObject) view.getModel().getValue("pejob");
        // showAll or no job skips both bounds, so every level or grade is listed.
        if (showAll || job == null) {
            return;
        }
        // Each bound is optional, so a job with only a low level gives just the lower filter. For
        // example, low 3 and high 5 list levels 3 to 5.
        if (job.getDynamicObject(low) != null) {
            evt.addCustomQFilter(new QFilter("level", ">=", job.getInt(low + ".level")));
        }
        if (job.getDynamicObject(high) != null) {
            evt.addCustomQFilter(new QFilter("level", "<=", job.getInt(high + ".level")));
        }
    }

    /**
     * 试用期不能超过6个月（180日），超过时提示并清空期限
     */
    private void checkPeriodTerm(IFormView view) {
        // The unit is compared with the text day, and any other value counts as months.
        boolean byDay = PERIOD_UNIT_DAY.equals(view.getModel().getValue("pperiodtermunit"));
        Object term = view.getModel().getValue("pperiodterm");
        // A null term passes. A term of 7 passes with unit day, but with a month unit it exceeds 6
        // and fails.
        if (term != null && ((Number) term).intValue() > (byDay ? MAX_PERIOD_DAYS : MAX_PERIOD_MONTHS)) {
            view.showTipNotification(byDay ? ResManager.loadKDString("试用期最长不能超过180天。", "OfferJobInfoService_1", "tsc-tso-business")
                : ResManager.loadKDString("试用期最长不能超过6个月。", "OfferJobInfoService_0", "tsc-tso-business"));
            // 0 is within both limits, so checking the reset value again passes.
            view.getModel().setValue("pperiodterm", 0);
        }
    }
}
