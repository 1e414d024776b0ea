/*
 * Drives the job-info section of the induction registration form. afterBindData sets which
 * position fields are visible and required for post assignment modes "1", "2" and "3".
 * registerListener makes this plugin the before-F7 listener of twelve basedata fields, and
 * beforeF7Select routes each lookup by property name to InductionJobInfoService. propertyChanged
 * routes field changes to the same service and then refreshes the whole view.
 */
package kd.tsc.tso.formplugin.web.induction.base;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tso.business.domain.induction.service.InductionJobInfoService;

/**
 * @desc: 入职登记单工作信息插件类
 */
public class InductionJobInfoEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {

    /**
     * Single service instance that holds the lookup-filtering and change-handling logic for every
     * routed field.
     */
    private final InductionJobInfoService jobInfoService = InductionJobInfoService.getInstance();

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);

        // At most one of the three mode branches below runs; any other value leaves the fields as
        // the metadata defines them.
        String postMode = getModel().getValue("postassignmode").toString();

        // 岗位分配方式为"2"时，职位可见且必录，岗位非必录，标准职位不可见
        if ("2".equals(postMode)) {
            getView().setVisible(Boolean.TRUE, "peposition");
            BasedataEdit pePosition = this.getControl("peposition");
            // In mode "2" position becomes the required choice instead of job, and the standard
            // position is hidden.
            pePosition.setMustInput(true);
            //设置岗位不必录
            BasedataEdit pejob = this.getView().getControl("pejob");
            pejob.setMustInput(false);
            getView().setVisible(Boolean.TRUE, "peposition");
            getView().setVisible(Boolean.FALSE, "pestdposition");
        }

        // 岗位分配方式为"3"时，标准职位必录且可见，岗位非必录，职位不可见
        if ("3".equals(postMode)) {
            BasedataEdit peStdPosition = this.getControl("pestdposition");
            // In mode "3" the standard position replaces both job and position as the required
            // field.
            peStdPosition.setMustInput(true);
            //设置岗位不必录
            BasedataEdit pejob = this.getView().getControl("pejob");
            pejob.setMustInput(false);
            getView().setVisible(Boolean.FALSE, "peposition");
            getView().setVisible(Boolean.TRUE, "pestdposition");
        }

        // 岗位分配方式为"1"时，岗位必录，职位、标准职位和岗位业务小组不可见
        if ("1".equals(postMode)) {
            //设置岗位必填
            BasedataEdit pejob = this.getView().getControl("pejob");
            pejob.setMustInput(true);

            // Only mode "1" hides the job business group; modes "2" and "3" leave its visibility
            // unchanged.
            getView().setVisible(Boolean.FALSE, "peposition", "pestdposition", "jobscm");
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);

        // 职位
        BasedataEdit pePosition = this.getControl("peposition");
        // Each registration below is what makes beforeF7Select receive the lookup event for that
        // field.
        pePosition.addBeforeF7SelectListener(this);

        // 申请行政组织
        BasedataEdit peAdminOrg = this.getControl("peadminorg");
        peAdminOrg.addBeforeF7SelectListener(this);

        // 申请公司
        BasedataEdit peCompany = this.getControl("pecompany");
        peCompany.addBeforeF7SelectListener(this);

        // 岗位业务小组
        BasedataEdit jobScm = this.getControl("jobscm");
        jobScm.addBeforeF7SelectListener(this);

        // 岗位
        BasedataEdit peJob = this.getControl("pejob");
        peJob.addBeforeF7SelectListener(this);

        // 直接上级
        BasedataEdit supervisor = this.getControl("supervisor");
        supervisor.addBeforeF7SelectListener(this);

        // 工作地点
        BasedataEdit placeWork = this.getControl("placework");
        placeWork.addBeforeF7SelectListener(this);

        // 岗层
        BasedataEdit jobLevel = this.getControl("joblevel");
        jobLevel.addBeforeF7SelectListener(this);

        // 职等
        BasedataEdit jobGrade = this.getControl("jobgrade");
        jobGrade.addBeforeF7SelectListener(this);

        //劳动合同类型分类
        BasedataEdit laborRelTypeCls = this.getControl("laborreltypecls");
        laborRelTypeCls.addBeforeF7SelectListener(this);

        //用工形式
        BasedataEdit empRelationType = this.getControl("emprelationtype");
        empRelationType.addBeforeF7SelectListener(this);

        //职位类别
        BasedataEdit positionType = this.getControl("positiontype");
        positionType.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // The bound property's name selects the service handler. A name without a case falls to
        // default and the lookup opens unchanged.
        String propertyName = beforeF7SelectEvent.getProperty().getName();

        switch (propertyName) {
            case "peposition": {
                jobInfoService.handlePePositionBeforeF7SelectEvt(beforeF7SelectEvent, this.getView());
                break;
            }
            case "peadminorg": {
                jobInfoService.handlePeAdminOrgBeforeF7SelectEvt(beforeF7SelectEvent);
                break;
            }
            case "joblevel": {
                // The same view-and-event handlers serve job level and job grade, each called with
                // false as the third argument.
                jobInfoService.handleJobLevelF7SelectEvt(this.getView(), beforeF7SelectEvent, false);
                break;
            }
            case "jobgrade": {
                jobInfoService.handleJobGradeF7SelectEvt(this.getView(), beforeF7SelectEvent, false);
                break;
            }
            case "positiontype": {
                jobInfoService.handlePositionTypeF7SelectEvt(this.getView(), beforeF7SelectEvent);
                break;
            }
            case "jobscm": {
                jobInfoService.handleJobScmBeforeF7SelectEvt(beforeF7SelectEvent, this.getView());
                break;
            }
            case "pejob": {
                jobInfoService.handlePeJobBeforeF7SelectEvt(beforeF7SelectEvent, this.getView());
                break;
            }
            case "emprelationtype": {
                jobInfoService.handleEmpRelationTypeBeforeF7SelectEvt(beforeF7SelectEvent, this.getView());
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);

        // Only the listed fields have change handlers; every change, listed or not, still reaches
        // the view refresh at the end.
        String propertyName = propertyChangedArgs.getProperty().getName();
        switch (propertyName) {
            case "peposition": {
                jobInfoService.handlePepositionPropertyChangedEvt(propertyChangedArgs, this.getView());
                break;
            }
            case "peadminorg": {
                jobInfoService.handlePeAdminOrgPropertyChangedEvt(propertyChangedArgs, this.getView());
                break;
            }
            case "jobscm": {
                jobInfoService.handleJobScmPropertyChangedEvt(propertyChangedArgs, this.getView());
                break;
            }
            case "pejob": {
                jobInfoService.handlePeJobPropertyChangedEvt(propertyChangedArgs, this.getView());
                break;
            }
            case "laborreltypecls": {
                jobInfoService.handleLaborrelTypeClsPropertyChangeEvt(propertyChangedArgs, this.getView());
                break;
            }
            case "ishaveperiodterm": {
                jobInfoService.handleHavePeriodTermPropertyChangeEvt(propertyChangedArgs, this.getView());
                break;
            }
            case "pperiodtermunit": {
                jobInfoService.handlePeriodTermUnitPropertyChangeEvt(propertyChangedArgs, this.getView());
                break;
            }
            case "pperiodterm": {
                jobInfoService.handlePeriodTermPropertyChangeEvt(propertyChangedArgs, this.getView());
                break;
            }
            case "postassignmode": {
                jobInfoService.handlePostAssignModePropertyChangeEvt(propertyChangedArgs, this.getView());
                break;
            }
            case "pestdposition": {
                jobInfoService.handlePeStdPositionPropertyChangedEvt(propertyChangedArgs, this.getView());
                break;
            }
            default:
                break;
        }

        // Refreshes the whole view after every property change, so values, visibility and enable
        // states changed by a handler reach the client.
        this.getView().updateView();
    }
}
