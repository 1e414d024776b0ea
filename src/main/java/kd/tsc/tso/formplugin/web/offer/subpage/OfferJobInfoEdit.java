/*
 * Runs the job-information subpage of an offer form. It reacts to the form's load, bind and create
 * events, narrows basedata pickers, and passes field changes to OfferJobInfoService. When the
 * proposed admin org changes under salary type "2", handleSalary finds the open salary page
 * through the page cache and asks compareSalaryOrg whether its salary organization no longer
 * matches. If so, a confirm dialog follows, and on Yes confirmCallBack reopens the salary form.
 * The methods share page cache keys: "salary" plus the offer id (read), "changePeadminOrg" (set by
 * showSalaryForm, removed on copy) and "postassignmode_" plus a mode (snapshots).
 */
package kd.tsc.tso.formplugin.web.offer.subpage;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tso.business.domain.offer.service.OfferJobInfoService;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.enums.TSOPreDataEnum;

public class OfferJobInfoEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {
	/**
	 * Shared service instance that holds the field rules this class delegates to.
	 */
	private final OfferJobInfoService jobInfoService = OfferJobInfoService.getInstance();
	private static final Log LOG = LogFactory.getLog(OfferJobInfoEdit.class);
	/**
	 * Callback id that ties the confirm dialog from handleSalary to the branch in confirmCallBack.
	 */
	private static final String CHANGE_PEADMINORG = "change_peadminorg";

	@Override
	public void afterLoadData(EventObject evt) {
		super.afterLoadData(evt);

		// Keeps pecompany in step with the loaded admin org by copying that org's "company"; with
		// no admin org, pecompany keeps its loaded value.
		DynamicObject peAdminOrgDy = (DynamicObject)this.getModel().getValue("peadminorg");
		if (!HRObjectUtils.isEmpty(peAdminOrgDy)) {
			DynamicObject peCompany = peAdminOrgDy.getDynamicObject("company");
			this.getModel().setValue("pecompany", peCompany);
		}

	}

	@Override
	public void afterBindData(EventObject event) {
		super.afterBindData(event);
		// Post assignment mode "1" requires pejob and hides the position fields and jobscm. Mode
		// "2" requires peposition and hides pestdposition; mode "3" requires pestdposition and
		// hides peposition. Any other value leaves the layout as designed.
		String postMode = this.getModel().getValue("postassignmode").toString();
		if ("2".equals(postMode)) {
			this.getView().setVisible(Boolean.TRUE, new String[]{"peposition"});
			BasedataEdit pePosition = this.getControl("peposition");
			pePosition.setMustInput(true);
			BasedataEdit pejob = this.getView().getControl("pejob");
			pejob.setMustInput(false);
			this.getView().setVisible(Boolean.TRUE, new String[]{"peposition"});
			this.getView().setVisible(Boolean.FALSE, new String[]{"pestdposition"});
		}

		if ("3".equals(postMode)) {
			BasedataEdit peStdPosition = this.getControl("pestdposition");
			peStdPosition.setMustInput(true);
			BasedataEdit pejob = this.getView().getControl("pejob");
			pejob.setMustInput(false);
			this.getView().setVisible(Boolean.FALSE, new String[]{"peposition"});
			this.getView().setVisible(Boolean.TRUE, new String[]{"pestdposition"});
		}

		if ("1".equals(postMode)) {
			BasedataEdit pejob = this.getView().getControl("pejob");
			pejob.setMustInput(true);
			this.getView().setVisible(Boolean.FALSE, new String[]{"peposition", "pestdposition", "jobscm"});
		}

		//复制时，劳动关系类型为试用期或返聘则锁定是否约定试用期，并设置为0
		Boolean isCopy = this.getView().getFormShowParameter().getCustomParam("iscopy");
		// The custom parameter is absent on ordinary opens, so the null check comes before
		// unboxing.
		if (Objects.nonNull(isCopy) && isCopy) {
			DynamicObject laborRelTypeClsDy = (DynamicObject)this.getModel().getValue("laborreltypecls");
			if (HRObjectUtils.isEmpty(laborRelTypeClsDy)) {
				return;
			}
			long laborRelTypeClsDyId = laborRelTypeClsDy.getLong("id");
			if (laborRelTypeClsDyId == TSOPreDataEnum.LABORRELRELTYPECLS_PROBATION.getId() ||
			    laborRelTypeClsDyId == TSOPreDataEnum.LABORRELRELTYPECLS_REHIRE.getId()) {
				this.getView().setEnable(Boolean.FALSE, new String[]{ "flex_haveperiodterm"});
				this.getModel().setValue("ishaveperiodterm","0");
			}
			// Clears the marker that showSalaryForm writes; this is reached only when a labor
			// relation type is set, because the empty case returns above.
			this.getView().getPageCache().remove("changePeadminOrg");
		}
	}

	@Override
	public void registerListener(EventObject eventObject) {
		super.registerListener(eventObject);
		// Every control registered here sends its picker opening to beforeF7Select. There,
		// pecompany, supervisor, placework and laborreltypecls fall to the default branch and get
		// no extra handling from this class.
		BasedataEdit pePosition = this.getControl("peposition");
		pePosition.addBeforeF7SelectListener(this);
		BasedataEdit peAdminOrg = this.getControl("peadminorg");
		peAdminOrg.addBeforeF7SelectListener(this);
		BasedataEdit peCompany = this.getControl("pecompany");
		peCompany.addBeforeF7SelectListener(this);
		BasedataEdit jobScm = this.getControl("jobscm");
		jobScm.addBeforeF7SelectListener(this);
		BasedataEdit peJob = this.getControl("pejob");
		peJob.addBeforeF7SelectListener(this);
		BasedataEdit supervisor = this.getControl("supervisor");
		supervisor.addBeforeF7SelectListener(this);
		BasedataEdit placeWork = this.getControl("placework");
		placeWork.addBeforeF7SelectListener(this);
		BasedataEdit jobLevel = this.getControl("joblevel");
		jobLevel.addBeforeF7SelectListener(this);
		BasedataEdit jobGrade = this.getControl("jobgrade");
		jobGrade.addBeforeF7SelectListener(this);
		BasedataEdit laborRelTypeCls = this.getControl("laborreltypecls");
		laborRelTypeCls.addBeforeF7SelectListener(this);
		BasedataEdit empRelationType = this.getControl("emprelationtype");
		empRelationType.addBeforeF7SelectListener(this);
		BasedataEdit positionType = this.getControl("positiontype");
		positionType.addBeforeF7SelectListener(this);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		String propertyName = beforeF7SelectEvent.getProperty().getName();

		// Dispatches by property name to the service filter for that picker; joblevel and jobgrade
		// pass false as the service's extra flag.
		switch (propertyName) {
			case "peposition":
				jobInfoService.handlePePositionBeforeF7SelectEvt(getView(), beforeF7SelectEvent);
				break;
			case "peadminorg":
				jobInfoService.handlePeAdminOrgBeforeF7SelectEvt(beforeF7SelectEvent);
				break;
			case "joblevel":
				jobInfoService.handleJobLevelF7SelectEvt(getView(), beforeF7SelectEvent,false);
				break;
			case "jobgrade":
				jobInfoService.handleJobGradeF7SelectEvt(getView(), beforeF7SelectEvent,false);
				break;
			case "positiontype":
				jobInfoService.handlePositionTypeF7SelectEvt(getView(), beforeF7SelectEvent);
				break;
			case "jobscm":
				jobInfoService.handleJobScmBeforeF7SelectEvt(beforeF7SelectEvent, getView());
				break;
			case "pejob":
				jobInfoService.handlePeJobBeforeF7SelectEvt(beforeF7SelectEvent, getView());
				break;
			case "emprelationtype":
				jobInfoService.handleEmpRelationTypeBeforeF7SelectEvt(beforeF7SelectEvent, getView());
				break;
			default:
				break;
		}
	}

	@Override
	public void beforePropertyChanged(PropertyChangedArgs propertyChangedArgs) {
		super.beforePropertyChanged(propertyChangedArgs);

		String name = propertyChangedArgs.getProperty().getName();
		if (HRStringUtils.equals(name, "postassignmode")) {

			// The model still holds the value being replaced, so the whole data entity is stored
			// as Base64 under the old mode, for example "postassignmode_1" when leaving mode "1".
			Object postAssignMode = this.getModel().getValue("postassignmode");
			String postAssignModeCache = SerializationUtils.serializeToBase64(this.getModel().getDataEntity());
			this.getView().getPageCache().put("postassignmode_" + postAssignMode, postAssignModeCache);

		}

	}

	@Override
	public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
		super.propertyChanged(propertyChangedArgs);

		// For peadminorg the service handler runs first and the salary organization check second,
		// so the check sees the state the service leaves behind.
		switch (propertyChangedArgs.getProperty().getName()) {
			case "peposition":
				jobInfoService.handlePepositionPropertyChangedEvt(propertyChangedArgs, getView());
				break;
			case "peadminorg":
				jobInfoService.handlePeAdminOrgPropertyChangedEvt(getView());
				handleSalary(propertyChangedArgs);
				break;
			case "jobscm":
				jobInfoService.handleJobScmPropertyChangedEvt(getView());
				break;
			case "pejob":
				jobInfoService.handlePeJobPropertyChangedEvt(getView());
				break;
			case "laborreltypecls":
				jobInfoService.handleLaborrelTypeClsPropertyChangeEvt(propertyChangedArgs, getView());
				break;
			case "ishaveperiodterm":
				jobInfoService.handleHavePeriodTermPropertyChangeEvt(propertyChangedArgs, getView());
				break;
			case "pperiodtermunit":
				jobInfoService.handlePeriodTermUnitPropertyChangeEvt(propertyChangedArgs, getView());
				break;
			case "pperiodterm":
				jobInfoService.handlePeriodTermPropertyChangeEvt(propertyChangedArgs, getView());
				break;
			case "postassignmode":
				jobInfoService.handlePostAssignModePropertyChangeEvt(propertyChangedArgs, getView());
				break;
			case "pestdposition":
				jobInfoService.handlePeStdPositionPropertyChangedEvt(getView());
				break;
			default:
		}
	}

	/**
	 * Only salary type "2" triggers the check; other types change nothing here.
	 */
	private void handleSalary(PropertyChangedArgs propertyChangedArgs) {
		//定薪类型为2时，校验拟入职部门对应的薪酬管理组织是否变化
		if("2".equals(this.getModel().getDataEntity().get("salarytype"))){
			String offerId = "";
			// On the batch candidate form the offer id comes from the first row of entryentity,
			// which must therefore hold at least one row.
			if("tso_somk_offerapproveinfo".equals(getView().getFormShowParameter().getFormId())){
				// 批量候选人场景
				DynamicObjectCollection offerEntity = getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
				offerId = offerEntity.get(0).getDynamicObject("offer").getString("id");
			}else{
				offerId = getView().getModel().getDataEntity(true).getString("id");
			}
			// The salary page id is cached per offer id. If that page was closed or never opened,
			// the lookup below throws, the catch logs at info level, and both salaryDataEntity and
			// status stay null for compareSalaryOrg.
			String salaryPageId = getView().getPageCache().get("salary" + offerId);
			DynamicObject salaryDataEntity = null;
			OperationStatus status = null;
			try {
				IFormView viewNoPlugin = this.getView().getViewNoPlugin(salaryPageId);
				salaryDataEntity = viewNoPlugin.getModel().getDataEntity(true);
				status = viewNoPlugin.getFormShowParameter().getStatus();

			} catch (Exception e) {
				//如果已经关闭了记录日志
				LOG.info("saveSalary.getDataEntity.error", e);
			}

			// A true result asks the user, with OK and Cancel, whether to clear the salary data;
			// the answer arrives in confirmCallBack.
			boolean flag = compareSalaryOrg(propertyChangedArgs, salaryDataEntity, status);
			if(flag) {
				this.getView().showConfirm(ResManager.loadKDString("拟入职部门对应的薪酬管理组织已变化，是否清空定薪信息？", "OfferJobInfoEdit_1",
						"tsc-tso-formplugin"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CHANGE_PEADMINORG,this));
			}
		}

	}

	/**
	 * Returns true when the salary page's salary organization should be cleared. A first
	 * assignment with no salary organization yet returns false, and opens the salary form when its
	 * status is VIEW. A missing salary page returns false. A cleared org returns true only if
	 * salaryadjorg is set. Otherwise the salary organization for the new org is looked up and
	 * compared by id.
	 */
	private boolean compareSalaryOrg(PropertyChangedArgs propertyChangedArgs,DynamicObject salaryDataEntity, OperationStatus status) {
		Long businesstypeId =1050L;
		// Only the first entry of the change set is read, as one field changes here.
		ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
		DynamicObject newOrg = (DynamicObject)changeData.getNewValue();
		DynamicObject oldOrg = (DynamicObject)changeData.getOldValue();
		// Example: old org null, salary page open with empty salaryadjorg and status VIEW;
		// showSalaryForm runs and the method returns false without prompting.
		if(null == oldOrg && (null == salaryDataEntity || HRObjectUtils.isEmpty(salaryDataEntity.getDynamicObject("salaryadjorg")))){
			if(OperationStatus.VIEW == status) {
				showSalaryForm();
			}
			return false;
		}
		// Without the salary page (not shown, as to a user who may not view the salary) there is no
		// salary organization to compare, so nothing prompts.
		if (null == salaryDataEntity) {
			return false;
		}
		if(HRObjectUtils.isEmpty(newOrg)) {
			if (!HRObjectUtils.isEmpty(salaryDataEntity.getDynamicObject("salaryadjorg"))) {
				return true;
			}else {
				return false;
			}
		}
		long peadminorgId = newOrg.getLong("id");
		//获取薪酬组织
		DynamicObject salaryOrg = new OfferSalaryService().getSalaryOrg(peadminorgId, businesstypeId);

		// Example: salaryadjorg id 10 and lookup id 10 gives false. A lookup id of 11, a null
		// lookup or an empty salaryadjorg all reach the final true.
		if (!HRObjectUtils.isEmpty(salaryDataEntity.getDynamicObject("salaryadjorg")) && null != salaryOrg &&!HRObjectUtils.isEmpty(salaryOrg) && salaryDataEntity.getDynamicObject("salaryadjorg").getLong("id")
				== salaryOrg.getLong("id")) {
			return false;
		}
		return true;
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		// Reacts only to this class's callback id and to Yes; Cancel leaves the salary data as it
		// is.
		if (HRStringUtils.equals(CHANGE_PEADMINORG, messageBoxClosedEvent.getCallBackId())) {
			if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
				showSalaryForm();
			}
		}
	}

	private void showSalaryForm() {
		// The marker is written before the form opens; afterBindData removes it on copied forms.
		this.getView().getPageCache().put("changePeadminOrg","1");
		// Matches handleSalary: the batch form passes the offer of the first entryentity row, and
		// other forms pass their own data entity.
		if("tso_somk_offerapproveinfo".equals(getView().getFormShowParameter().getFormId())){
			DynamicObjectCollection offerEntity = getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
			new OfferSalaryService().showSalaryForm(offerEntity.get(0).getDynamicObject("offer"), getView());
		}else{
			new OfferSalaryService().showSalaryForm(getView().getModel().getDataEntity(true), getView());
		}
	}

	@Override
	public void afterCreateNewData(EventObject evt) {
		super.afterCreateNewData(evt);

		// When opened from appFilePage, peposition stays disabled until an admin org is present,
		// and joblevel and jobgrade are always disabled.
		if (HRStringUtils.equals(this.getView().getFormShowParameter().getCustomParam("fromPage"), "appFilePage")) {
			Object peAdminOrgValue = this.getModel().getValue("peadminorg");
			if(peAdminOrgValue==null){
				this.getView().setEnable(Boolean.FALSE, new String[]{"peposition"});
			}
			this.getView().setEnable(Boolean.FALSE, new String[]{"joblevel","jobgrade"});
		}

	}

	/**
	 * Shows or hides the listed panels together: true hides them and false shows them. It then
	 * applies the per-mode field visibility on top.
	 */
	private void simpleForm(boolean isSimpleForm) {

		this.getView().setVisible(!isSimpleForm, new String[]{"pecompany", "joblevel", "jobgrade", "jobscm",
				"regprp", "regyearbonus", "regremark", "regpossub", "welfareinfo", "etinfo",
				"flexpanelap6", "basicinfo", "busunit", "recruposi", "jobduties", "expectedinfo",
		        "recruitinfo", "adminorg", "recruscene", "recrursn", "attachmentinfo"});

		// Falls back to the configured salary determination type when the form has none, so the
		// "2" check below still applies.
		Object salaryType = this.getModel().getValue("salarytype");
		if (null == salaryType) {
			salaryType = OfferParamConfigService.getInstance().getSalaryDetType();
		}
		// 定薪类型为2时，隐藏welfareinfo、etinfo面板
		if ("2".equals(salaryType.toString())) {
			this.getView().setVisible(Boolean.FALSE, new String[]{"welfareinfo", "etinfo"});
		}

		// flexpanelap2 follows isSimpleForm only while no probation term is agreed; with "1" its
		// visibility is left untouched.
		String ishaveperiodterm = this.getModel().getValue("ishaveperiodterm").toString();
		if (!"1".equals(ishaveperiodterm)) {
			this.getView().setVisible(!isSimpleForm, new String[]{"flexpanelap2"});
		}

		String postassignmode = this.getModel().getValue("postassignmode").toString();
		if ("1".equals(postassignmode)) {
			this.getView().setVisible(Boolean.FALSE, new String[]{"peposition", "pestdposition", "jobscm"});
		}

		// The order matters here. jobscm first follows isSimpleForm and is then forced visible,
		// and peadminorg is forced hidden whatever the flag. So only pejob actually depends on
		// isSimpleForm in mode "2".
		if ("2".equals(postassignmode)) {
			this.getView().setVisible( !isSimpleForm, new String[]{"pejob", "peadminorg", "jobscm"});
			this.getView().setVisible(Boolean.TRUE, new String[]{"peposition", "jobscm"});
			this.getView().setVisible(Boolean.FALSE, new String[]{"peadminorg"});
		}

		// Mode "3" likewise ends with pestdposition and jobscm visible and peposition hidden; only
		// pejob follows isSimpleForm.
		if ("3".equals(postassignmode)) {
			this.getView().setVisible(!isSimpleForm, new String[]{"pejob", "jobscm"});
			this.getView().setVisible(Boolean.FALSE, new String[]{"peposition"});
			this.getView().setVisible(Boolean.TRUE, new String[]{"pestdposition", "jobscm"});
		}

	}



}
