/*
 * Keeps the monthly salary totals on an offer's salary subpage in step with their component fields
 * and embeds an attachment form in the "attachmentinfo" container. Formal monthly pay (regmonthly)
 * is the sum of the regular components. Probation monthly pay (prpemonthly) is either the sum of
 * the probation fields or a percentage of formal pay, chosen by prpesacaltype. propertyChanged
 * routes edits through the two key sets to calculateFormalSalary, which after a successful update
 * calls calculateProbationSalary. The page cache key offerAttachPageId links each attachment form
 * to the next one, so temporary attachment data can be carried over.
 */
package kd.tsc.tso.formplugin.web.offer.subpage;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.AmountEdit;
import kd.bos.mvc.SessionManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.copy.OfferCopyService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;

import org.apache.commons.lang3.StringUtils;

//薪酬信息
public class OfferSalaryInfoEdit extends HRCoreBaseBillEdit {
	/**
	 * Any change to one of these keys triggers a formal recalculation, and their sum becomes
	 * regmonthly.
	 */
	private static Set<String> formalSalarySet = new HashSet<>(3);
	/**
	 * Any change to one of these keys triggers a probation recalculation; in fixed mode they are
	 * summed into prpemonthly.
	 */
	private static Set<String> probationSalarySet = new HashSet<>(3);
	/**
	 * Limit for monthly totals: ten integer digits and four decimals. The tip text instead builds
	 * its bound from the currency's own precision.
	 */
	private static final BigDecimal MAX_VALUE = new BigDecimal("9999999999.9999");
	/**
	 * Property of the pay currency object that gives how many decimals the displayed maximum
	 * shows.
	 */
	private static final String KEY_PRECISION = "amtprecision";
	static {
        {
            formalSalarySet.add("regbwages");
            formalSalarySet.add("regpossub");
            formalSalarySet.add("regprp");
        }
        {
            probationSalarySet.add("prpebwages");
            probationSalarySet.add("prpepossub");
            probationSalarySet.add("prpeprp");
            probationSalarySet.add("prpesaratio");
        }
    }

    @Override
	public void afterBindData(EventObject eventObject){
		super.afterBindData(eventObject);
		
		calculateFormalSalary(null);
        calculateProbationSalary(null);
        
        updatePrpeSalaryFieldBySaCalType();
        getModel().setDataChanged(false);
	}

    @Override
    public void afterLoadData(EventObject evt) {
        super.afterLoadData(evt);
        showAttachmentPage();
    }

    /**
     * 创建数据完成之后
     */
    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        if (HRStringUtils.equals(this.getView().getFormShowParameter().getCustomParam("fromPage"), "appFilePage")) {
            showAttachmentPage();
        }
    }


    /**
     * The id passed to the child form depends on where this page came from: the source bill's pk
     * for a copy, the offer of the first approval entry on the approval form, or this bill's own
     * id otherwise.
     */
    private void showAttachmentPage() {
        FormShowParameter attachmentParameter = new FormShowParameter();
        // If an earlier attachment form is still in the session, its temporary cache (TampAttCache
        // plus its page id) is moved into CACHE_ATTACHMENT_PANEL, so pending uploads survive the
        // form being replaced.
        String pageId = this.getPageCache().get("offerAttachPageId");
        if (StringUtils.isNotEmpty(pageId)) {
            IFormView attachmentView = SessionManager.getCurrent().getView(pageId);
            if (null != attachmentView) {
                String cacheJsonString = attachmentView.getPageCache().get("TampAttCache" + pageId);
                if (StringUtils.isNotEmpty(cacheJsonString)) {
                    this.getPageCache().put("CACHE_ATTACHMENT_PANEL", cacheJsonString);
                }
            }
        }
        // In view status no pending attachment data applies, so the carried-over cache is dropped.
        if (this.getView().getFormShowParameter().getStatus().equals(OperationStatus.VIEW)) {
            if (this.getPageCache().get("CACHE_ATTACHMENT_PANEL") != null) {
                this.getPageCache().remove("CACHE_ATTACHMENT_PANEL");
            }
        }
        attachmentParameter.setFormId("tso_social_offerattach");
        attachmentParameter.getOpenStyle().setTargetKey("attachmentinfo");
        attachmentParameter.setStatus(getView().getFormShowParameter().getStatus());
        attachmentParameter.getOpenStyle().setShowType(ShowType.InContainer);
        //判断当前页面是否是从复制而得，若是则显示当前页面数据
        if (OfferCopyService.getInstance().isViewFromCopy(this.getView())) {
            BillShowParameter showParameter = (BillShowParameter) this.getView().getFormShowParameter();
            attachmentParameter.setCustomParam("id", showParameter.getPkId());
            attachmentParameter.setCustomParam("iscopy", true);
        }
        //发放审批页面 发放信息
        else if ("tso_somk_offerapproveinfo".equals(this.getView().getFormShowParameter().getFormId())){
            DynamicObject approveObj = OfferBillServiceHelper.getInstance().loadSingle(this.getModel().getDataEntity(true).get("id"));
            // Only the first entry's offer is used, so an approval bill with several offers shows
            // the first offer's attachments.
            DynamicObject entityObj = approveObj.getDynamicObjectCollection("entryentity").get(0);
            Long offerId = entityObj.getLong("offer.id");
            attachmentParameter.setCustomParam("id", offerId);
        }
        else {
            attachmentParameter.setCustomParam("id", this.getModel().getDataEntity(true).get("id"));
        }
        this.getView().showForm(attachmentParameter);
        // The id is remembered so the next call can find this form and copy its cache.
        this.getPageCache().put("offerAttachPageId", attachmentParameter.getPageId());
    }

	@Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        String name = propertyChangedArgs.getProperty().getName();
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];

        //直接修改页面的付薪币别,则提示
        if ("welpaycu".equals(name)) {
            this.getView().showTipNotification(ResManager.loadKDString("付薪币别已修改，请检查福利信息是否需要修改。", "OfferSalaryInfoEdit_1", "tsc-tso-formplugin"));
        }
    	//把定薪信息小页面的「付薪币别」字段的值作为录用后实薪信息小页面的「付薪币别」字段的默认值；
        if ("regpaycu".equals(name)) {
        	//使用changeData来获取新值
            getModel().setValue("prpepaycu", changeData.getNewValue());
            this.getView().showTipNotification(ResManager.loadKDString("付薪币别已修改，请检查薪资信息是否需要修改。", "OfferSalaryInfoEdit_0", "tsc-tso-formplugin"));
        }

        if (formalSalarySet.contains(name)) {
            calculateFormalSalary(name);
        }

        if (probationSalarySet.contains(name)) {
            calculateProbationSalary(name);
        }

        if (HRStringUtils.equals(name, "prpesacaltype")) {
            // 清空prpemonthly 字段
            getModel().setValue("prpemonthly", BigDecimal.ZERO);
            updatePrpeSalaryFieldBySaCalType();
            setPrpeMonthlyEditTip();
            getModel().beginInit();
            getModel().setValue("prpebwages", BigDecimal.ZERO);
            getModel().setValue("prpepossub", BigDecimal.ZERO);
            getModel().setValue("prpeprp", BigDecimal.ZERO);
            getModel().setValue("prpesaratio", BigDecimal.ZERO);
            getModel().endInit();
        }

        // regmonthly is also checked here, because afterBindData writes it without a limit check.
        // A value such as 10000000000 exceeds MAX_VALUE, so every regular component and total is
        // zeroed without firing further change events.
        if (HRStringUtils.equals(name, "regmonthly")) {
            Object newValue = changeData.getNewValue();
            if (Objects.isNull(newValue)) {
                getModel().setValue("regmonthlyforprpe", BigDecimal.ZERO);
                return;
            }

            BigDecimal monthSalary = new BigDecimal(newValue.toString());
            if (monthSalary.compareTo(MAX_VALUE) > 0) {
                this.getView().showTipNotification(getMonthlyTipInfo());
                getModel().beginInit();
                getModel().setValue("regbwages", BigDecimal.ZERO);
                getModel().setValue("regpossub", BigDecimal.ZERO);
                getModel().setValue("regprp", BigDecimal.ZERO);
                getModel().setValue("regmonthly", BigDecimal.ZERO);
                getModel().setValue("regmonthlyforprpe", BigDecimal.ZERO);
                getModel().endInit();
            }
        }
    }
	
    /**
     * "P" gets the ratio tip and "F" gets the fixed-pay tip. Any other code adds no tip.
     */
    private void setPrpeMonthlyEditTip(){
    	AmountEdit monthly = this.getControl("prpemonthly");
    	String sacaltype = getModel().getDataEntity(true).getString("prpesacaltype");
    	Tips tips = null;
    	if ("P".equals(sacaltype)){
    		tips = new Tips("text", null, new LocaleString(OfferMultilingualConstants.getRatioFieldTip()),false,null);
    	}else if ("F".equals(sacaltype)){
    		tips = new Tips("text", null, new LocaleString(OfferMultilingualConstants.getFixedPayTip()),false,null);
    	}
    	if (tips != null){
			monthly.addTips(tips);
		}
    	
    }
	
	/**
	 * Builds the bound text from the decimals of prpepaycu. Precision 0 gives "9999999999", and 2
	 * gives "9999999999.99".
	 */
	private String getPrpeMonthlyTipInfo() {
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObject prpeMonthly = dataEntity.getDynamicObject("prpepaycu");
        int precision = prpeMonthly.getInt(KEY_PRECISION);
        StringBuilder maxBuilder = new StringBuilder("9999999999");
        if (precision > 0) {
            maxBuilder.append('.');
        }
        for (int i = 1; i <= precision; i++) {
            maxBuilder.append('9');
        }

        return String.format(ResManager.loadKDString("试用期月薪不能大于%s，请重新填写。",
                "OfferSalaryInfoEdit_3", "tsc-tso-formplugin"), maxBuilder.toString()
        );
    }
	
    /**
     * Same bound text as the probation variant, but it takes its precision from the formal
     * currency regpaycu.
     */
    private String getMonthlyTipInfo() {
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObject regPayCu = dataEntity.getDynamicObject("regpaycu");
        int precision = regPayCu.getInt(KEY_PRECISION);
        StringBuilder maxBuilder = new StringBuilder("9999999999");
        if (precision > 0) {
            maxBuilder.append('.');
        }
        for (int i = 1; i <= precision; i++) {
            maxBuilder.append('9');
        }

        return String.format(ResManager.loadKDString("月度薪酬不能大于%s，请重新填写。",
                "OfferSalaryInfoEdit_2", "tsc-tso-formplugin"), maxBuilder.toString()
        );
    }

    /**
     * 计算定薪
     */
    private void calculateFormalSalary(String name) {
        DynamicObject dataEntity = getModel().getDataEntity(true);
        BigDecimal monthSalary = BigDecimal.ZERO;
        for (String key : formalSalarySet) {
            monthSalary = monthSalary.add(dataEntity.getBigDecimal(key));
        }

        if (monthSalary.compareTo(MAX_VALUE) > 0 && !HRStringUtils.isEmpty(name)) {
            this.getView().showTipNotification(getMonthlyTipInfo());
            getModel().setValue(name, BigDecimal.ZERO);
            return;
        }

        getModel().setValue("regmonthly", monthSalary);
        // regmonthlyforprpe mirrors the formal total so ratio mode can display the base it takes a
        // percentage of.
        getModel().setValue("regmonthlyforprpe", monthSalary);
        calculateProbationSalary(name);
    }

    private void calculateProbationSalary(String name) {
        // Any calc type other than "P", including an empty one, is treated as fixed.
        boolean isFixSalary = !"P".equals(getModel().getValue("prpesacaltype"));
        DynamicObject dataEntity = getModel().getDataEntity(true);

        if (isFixSalary) {
            BigDecimal monthSalary = BigDecimal.ZERO;
            for (String key : probationSalarySet) {
                monthSalary = monthSalary.add(dataEntity.getBigDecimal(key));
            }

            if (monthSalary.compareTo(MAX_VALUE) > 0 && !HRStringUtils.isEmpty(name)) {
                this.getView().showTipNotification(getPrpeMonthlyTipInfo());
                getModel().setValue(name, BigDecimal.ZERO);
                return;
            }

            getModel().setValue("prpemonthly", monthSalary);
        }

        else {
            BigDecimal regMonthSalary = dataEntity.getBigDecimal("regmonthly");
            BigDecimal saratio = dataEntity.getBigDecimal("prpesaratio");
            if (Objects.nonNull(regMonthSalary)) {
                // 根据百分比计算
                BigDecimal probationSalary = regMonthSalary.multiply(saratio).divide(new BigDecimal(100));
                getModel().setValue("prpemonthly", probationSalary);
            }
        }
    }

    /**
     * With no calc type, every probation field is hidden. Otherwise prpemonthly is shown, and
     * either the component fields (fixed) or the ratio fields (P) are visible.
     */
    private void updatePrpeSalaryFieldBySaCalType() {
        String sacalType = (String) getModel().getValue("prpesacaltype");
        if (StringUtils.isEmpty(sacalType)) {
            getView().setVisible(false, new String[]{"prpebwages", "prpepossub", "prpeprp", "prpesaratio", "prpemonthly", "regmonthlyforprpe"});
            return;
        }

        getView().setVisible(true, "prpemonthly");
        getView().setVisible(!"P".equals(sacalType), "prpebwages", "prpepossub", "prpeprp");
        getView().setVisible("P".equals(sacalType), "prpesaratio", "regmonthlyforprpe", "percent_sign");

        // Re-copying regmonthly would mark a clean bill dirty, so the earlier dirty state is
        // restored afterward.
        boolean dataChanged = getModel().getDataChanged();

        getModel().setValue("regmonthlyforprpe", getModel().getValue("regmonthly"));
        if (!dataChanged) {
            getModel().setDataChanged(false);
        }
    }




}
