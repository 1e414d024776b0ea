/*
 * Runs independent static checks before an offer is submitted: required fields, phone and email
 * format, a start date that is not in the past, salary view permission for confidential salary,
 * and a chosen salary type. Each check reports failure on the given view and returns false, so
 * callers can chain them. The permission check shows an error notification; the others go through
 * check, which shows a tip.
 */
package kd.tsc.tso.business.domain.offer.service;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSubmitMultiLangConstants;

/**
 * 提交Offer前的校验，不通过时在页面提示并返回false
 */
public final class OfferIntegrateService {

    private static final String PROJECT = "tsc-tso-business";

    private OfferIntegrateService() {
    }

    /**
     * 申请必填的信息都已填写
     */
    public static boolean verifyIntegrate(DynamicObject offer, IFormView view) {
        // Insertion order fixes the order of the names in the message.
        Map<String, String> required = new LinkedHashMap<>(4);
        required.put("appfile", ResManager.loadKDString("候选人", "OfferIntegrateService_0", PROJECT));
        required.put("candidatename", ResManager.loadKDString("候选人姓名", "OfferIntegrateService_1", PROJECT));
        required.put("pemploymenttime", ResManager.loadKDString("拟入职日期", "OfferIntegrateService_2", PROJECT));
        // Names of empty fields are joined with the ideographic enumeration comma, in map order.
        String missing = required.entrySet().stream().filter(field -> HRObjectUtils.isEmpty(offer.get(field.getKey())))
            .map(Map.Entry::getValue).collect(Collectors.joining("、"));
        // The message is always formatted but is shown only on failure.
        return check(missing.isEmpty(), view, MessageFormat.format(OfferSubmitMultiLangConstants.infoNotIntegrate(), missing));
    }

    /**
     * 填写了的手机号和邮箱格式正确
     */
    public static boolean verifyPhoneAndEmail(DynamicObject offer, IFormView view) {
        String phone = offer.getString("candidatephone");
        String email = offer.getString("candidateemail");
        // The phone pattern allows an optional leading +, then a digit, then 5 to 19 digits,
        // spaces or hyphens. Because of &&, the email is checked and reported only when the phone
        // passes.
        return check(HRStringUtils.isEmpty(phone) || phone.matches("\\+?[0-9][0-9 -]{5,19}"), view,
            OfferSubmitMultiLangConstants.phoneError())
            && check(HRStringUtils.isEmpty(email) || email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), view,
            OfferSubmitMultiLangConstants.emailError());
    }

    /**
     * 拟入职日期不早于今天
     */
    public static boolean verifyDate(DynamicObject offer, IFormView view) {
        Date employmentDate = offer.getDate("pemploymenttime");
        // Today means midnight at the start of the current date in the system default time zone,
        // so any time on today passes.
        Date today = Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
        return check(employmentDate == null || !employmentDate.before(today), view,
            OfferSubmitMultiLangConstants.employmentDateError());
    }

    /**
     * 保密薪酬(定薪类型2)的Offer需要在该页面有查看薪酬的权限
     */
    public static boolean verifyHasSalaryPerm(DynamicObject offer, IFormView view, String formId) {
        // Any salary type other than 2, empty included, needs no permission.
        if (!"2".equals(offer.getString("salarytype"))) {
            return true;
        }
        String message = new OfferSalaryService().verifyHasPerm(offer.getLong("id"), formId);
        if (!HRStringUtils.isEmpty(message)) {
            view.showErrorNotification(message);
            return false;
        }
        return true;
    }

    /**
     * 已选择定薪类型
     */
    public static boolean verifySalaryStatus(DynamicObject offer, IFormView view) {
        return check(HRStringUtils.isNotEmpty(offer.getString("salarytype")), view,
            OfferSubmitMultiLangConstants.noSalaryType());
    }

    /**
     * Shows the tip only on failure and passes the result through, so checks can be combined as
     * one boolean expression.
     */
    private static boolean check(boolean passed, IFormView view, String tip) {
        if (!passed) {
            view.showTipNotification(tip);
        }
        return passed;
    }
}
