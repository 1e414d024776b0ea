/*
 * Drives the waiting-offer page through the test host to check its attachment, job, salary and
 * communication-record sections. Each test seeds rows with Fixtures.store and opens the page,
 * either directly from a BillShowParameter or through the waiting-offer list. It then changes
 * values and asserts on controls, lookup choices, model values and the queued messages. Host.start
 * runs before every test. The helpers turn controls and model values into ids, flags and plain
 * amount strings, so each assertion compares simple values.
 */
package kd.tsc.tso.formplugin.web.offer.subpage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.tsc.tso.Fixtures;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tsrbs.common.entity.commrec.CommRecPageParam;

/** The attachments, job info, salary info and communication record panel of an offer page. */
class OfferSubPagesTest {

    /**
     * Labour class id set on the offer and on one employment relation type; with it the
     * probation-term switch is off and disabled, as labourClassAndProbationTermRules checks.
     */
    private static final long PROBATION = 1070010L;

    @BeforeEach
    void start() {
        Host.start();
    }

    /**
     * Stores one row of the entity from alternating field names and values and returns its new id.
     * For example, store("hr_jobscm", "enable", true) gives the scheme id that later lookups are
     * compared with.
     */
    private static long store(String entity, Object... fieldsAndValues) {
        return Fixtures.store(entity, fieldsAndValues).getLong("id");
    }

    /**
     * Opens the waiting-offer bill for the stored offer id without going through the list. The
     * param and value pair adds one custom parameter such as iscopy or pageOpenType; a null param
     * adds none.
     */
    private static FormView open(long offer, String param, Object value) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tso_somk_waitofferbase");
        parameter.setPkId(offer);
        if (param != null) {
            parameter.setCustomParam(param, value);
        }
        return Host.open(parameter);
    }

    /**
     * Collects one field from each row, keeping row order, so rows u1 and u2 give their two values
     * in that order; a row without the field contributes null.
     */
    private static List<Object> values(List<? extends java.util.Map<String, Object>> rows, String field) {
        return rows.stream().map(row -> row.get(field)).collect(Collectors.toList());
    }

    /**
     * Ids of the rows the base-data field offers as choices, in the order its lookup returns them;
     * callers compare them with ordered lists, so order matters.
     */
    private static List<Long> lookup(FormView page, String key) {
        return ((BasedataEdit) page.getControl(key)).lookup().stream().map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Id of the row referenced by a base-data field, with 0 standing for an empty field, as when
     * switching postassignmode clears pejob.
     */
    private static long id(FormView page, String key) {
        DynamicObject value = (DynamicObject) page.getModel().getValue(key);
        return value == null ? 0L : value.getLong("id");
    }

    private static boolean mustInput(FormView page, String key) {
        return ((FieldEdit) page.getControl(key)).isMustInput();
    }

    /**
     * Amount as plain text without trailing zeros, so 15000.00 reads "15000" and 0.00 reads "0";
     * the cast and call need the field to hold a BigDecimal, not null.
     */
    private static String amount(FormView page, String key) {
        return ((BigDecimal) page.getModel().getValue(key)).stripTrailingZeros().toPlainString();
    }

    /**
     * Sets an amount field from a decimal string, keeping the scale that BigDecimal parses;
     * "9999999999" has scale 0.
     */
    private static void set(FormView page, String key, String amount) {
        page.setValue(key, new BigDecimal(amount));
    }

    @Test
    void attachmentsListWithPreviewLinksRemovingDeletesAndACopyShowsTemporaryCopies() {
        // The offer's attachments are stored against tso_social_offerbase with the offer id as
        // pkid, which is where both the panel and AttachmentServiceHelper read them from.
        long offer = store("tso_somk_offerbase", "number", "OF-1", "status", 1010010L);
        for (String uid : new String[]{"u1", "u2"}) {
            store("bos_attachment", "entity", "tso_social_offerbase", "pkid", String.valueOf(offer),
                "attachkey", "attachmentpanelap", "uid", uid, "name", uid + ".pdf", "url", "files/download.do?id=" + uid);
        }
        ListView list = Host.openList("tso_somk_waitofferbaselist");
        list.openRow(offer);
        FormView page = list.child("tso_somk_waitofferbase");
        // read-only until "edit": the removal is not taken
        page.child("tso_social_offerattach").<AttachmentPanel>getControl("attachmentpanelap").remove("u1");
        // After edit, the attachment panel is fetched from the sub-page again before it is checked
        // and changed.
        page.invokeOperation("edit");
        AttachmentPanel panel = page.child("tso_social_offerattach").getControl("attachmentpanelap");
        // Each download url shows up as a preview url with the same id. Both u1 and u2 are still
        // listed, which proves the read-only removal was ignored.
        assertEquals(Arrays.asList("files/preview.do?id=u1", "files/preview.do?id=u2"), values(panel.getAttachmentData(), "previewurl"));
        panel.remove("u1");
        // Removing u1 in edit mode deletes the stored attachment, so the service now returns only
        // u2.
        assertEquals(Arrays.asList("u2"), values(AttachmentServiceHelper.getAttachments("tso_social_offerbase", offer, "attachmentpanelap"), "uid"));

        // A copy opened with iscopy lists the stored attachment under a temporary-file url instead
        // of its stored url.
        panel = open(offer, "iscopy", true).child("tso_social_offerattach").getControl("attachmentpanelap");
        String copy = panel.getAttachmentData().get(0).get("url").toString();
        assertTrue(copy.startsWith("tempfile/download.do"));
        panel.remove(panel.getAttachmentData().get(0).get("uid").toString());
        // The stored count stays at 1, so removing the copy's entry does not delete u2.
        assertEquals(1, AttachmentServiceHelper.getAttachments("tso_social_offerbase", offer, "attachmentpanelap").size());
    }

    @Test
    void jobInfoFieldsFollowThePostAssignModeAndTheLookupsFollowTheChoices() {
        // The third department is stored without enable, and the peadminorg lookup later lists
        // only dept and otherDept, in that order.
        long company = store("bos_org", "name", "华东公司");
        long dept = store("hr_adminorg", "company", company, "enable", true);
        long otherDept = store("hr_adminorg", "enable", true);
        store("hr_adminorg", "name", "撤销部");
        // job belongs to scheme and manager to otherScheme. position is the only position tying a
        // department (dept) to a job (manager).
        long scheme = store("hr_jobscm", "enable", true);
        long otherScheme = store("hr_jobscm", "enable", true);
        long job = store("hr_job", "jobscm", scheme);
        long manager = store("hr_job", "jobscm", otherScheme);
        long position = store("hr_position", "adminorg", dept, "job", manager);
        store("hr_position", "adminorg", otherDept);
        // postassignmode 1 makes pejob required and hides peposition. The department dept fills
        // pecompany with its company.
        FormView page = open(store("tso_somk_offerbase", "postassignmode", "1", "peadminorg", dept), null, null);

        assertEquals(company, id(page, "pecompany"));
        assertTrue(mustInput(page, "pejob") && !page.isVisible("peposition"));
        assertEquals(Arrays.asList(dept, otherDept), lookup(page, "peadminorg"));
        // Choosing a scheme narrows the pejob lookup to that scheme's jobs, so manager, which
        // belongs to otherScheme, is left out.
        page.setValue("jobscm", scheme);
        assertEquals(Collections.singletonList(job), lookup(page, "pejob"));
        page.setValue("pejob", job);

        // Mode 2 shows and requires peposition, no longer requires pejob and clears it. The
        // position lookup then lists only the position under dept.
        page.setValue("postassignmode", "2");
        assertTrue(page.isVisible("peposition") && mustInput(page, "peposition") && !mustInput(page, "pejob"));
        assertEquals(0L, id(page, "pejob"));
        assertEquals(Collections.singletonList(position), lookup(page, "peposition"));
        // Picking a position fills pejob with the position's job and jobscm with that job's
        // scheme, here manager and otherScheme.
        page.setValue("peposition", position);
        assertEquals(Arrays.asList(manager, otherScheme), Arrays.asList(id(page, "pejob"), id(page, "jobscm")));

        // Back in mode 1, pejob returns to job, the value set before the switch, and peposition is
        // cleared.
        page.setValue("postassignmode", "1");
        assertEquals(Arrays.asList(job, 0L), Arrays.asList(id(page, "pejob"), id(page, "peposition")));
    }

    @Test
    void aDepartmentWithAnotherSalaryOrgReopensTheSalaryPageOnceConfirmed() {
        long salaryOrg = store("bos_org", "name", "总部薪酬");
        long dept = store("hr_adminorg", "name", "研发部");
        long subDept = store("hr_adminorg", "parent", dept);
        long otherDept = store("hr_adminorg", "name", "分部");
        // Relations of biztype 1050 tie dept and otherDept to different salary orgs; subDept has
        // no relation of its own and is a child of dept.
        store("hr_orgbizrel", "adminorg", dept, "biztype", 1050L, "org", salaryOrg);
        store("hr_orgbizrel", "adminorg", otherDept, "biztype", 1050L, "org", store("bos_org", "name", "分部薪酬"));
        long offer = store("tso_somk_offerbase", "salarytype", "2", "postassignmode", "1", "peadminorg", dept);
        FormView page = open(offer, null, null);
        // the salary section of the page shows the salary page for salary type 2
        new OfferSalaryService().showSalaryForm(Fixtures.load("tso_somk_offerbase", offer), page);
        FormView salary = page.child("hcdm_candecidedpage");
        // The salary page's adjustment org is filled so that a later test step can check that it
        // was cleared.
        salary.setValue("salaryadjorg", salaryOrg);

        // Moving to the child of dept raises no prompt; its parent holds the salary org already on
        // the salary page.
        page.setValue("peadminorg", subDept);
        assertEquals(Collections.emptyList(), page.getMessages());
        // otherDept is tied to another salary org, so the page asks before clearing the salary
        // data.
        page.setValue("peadminorg", otherDept);
        assertEquals(Collections.singletonList("confirm: 拟入职部门对应的薪酬管理组织已变化，是否清空定薪信息？"), page.getMessages());
        // Answering Yes replaces the salary page with a new, empty one. Its page id is cached
        // under "salary" plus the offer id, e.g. offer 42 gives the key "salary42".
        page.answer(MessageBoxResult.Yes);
        FormView reopened = page.child("hcdm_candecidedpage");
        assertNotSame(salary, reopened);
        assertNull(reopened.getModel().getValue("salaryadjorg"));
        assertEquals(reopened.getPageId(), page.getPageCache().get("salary" + offer));

        // a user who may not view the salary has no salary page: a changed department asks nothing
        Fixtures.store("bos_permrefusal", "userid", 0L, "entity", "tso_somk_waitofferbase", "permitem", "viewsalary");
        ListView list = Host.openList("tso_somk_waitofferbaselist");
        list.openRow(offer);
        page = list.child("tso_somk_waitofferbase");
        // Edit makes the department writable; the checks below show that the value is taken
        // without the salary prompt.
        page.invokeOperation("edit");
        page.setValue("peadminorg", dept);
        assertFalse(page.getMessages().contains("confirm: 拟入职部门对应的薪酬管理组织已变化，是否清空定薪信息？"));
        assertEquals(dept, id(page, "peadminorg"));
    }

    @Test
    void labourClassAndProbationTermRules() {
        // regular is a stored labour class with one employment relation type, contract; the second
        // type belongs to PROBATION.
        long regular = store("hr_laborreltypecls", "name", "正式");
        long contract = store("hr_emprelationtype", "laborreltypecls", regular);
        store("hr_emprelationtype", "laborreltypecls", PROBATION);
        // job allows level2 as both its lowest and highest level, so of the three levels the
        // joblevel lookup lists level2 alone.
        store("hr_joblevel", "level", 1);
        long level2 = store("hr_joblevel", "level", 2);
        store("hr_joblevel", "level", 3);
        long job = store("hr_job", "lowjoblevel", level2, "highjoblevel", level2);
        // The stored offer starts with ishaveperiodterm "1" under the PROBATION class.
        long offer = store("tso_somk_offerbase", "postassignmode", "1", "laborreltypecls", PROBATION, "ishaveperiodterm", "1", "pejob", job);
        FormView copy = open(offer, "iscopy", true);
        // The copy opens with the period-term switch disabled and reset to "0" while the class is
        // PROBATION.
        assertFalse(copy.isEnable("flex_haveperiodterm"));
        assertEquals("0", copy.getModel().getValue("ishaveperiodterm"));

        FormView page = open(offer, null, null);
        assertEquals(Collections.singletonList(level2), lookup(page, "joblevel"));
        // Changing to regular enables the switch and narrows emprelationtype to contract.
        page.setValue("laborreltypecls", regular);
        assertTrue(page.isEnable("flex_haveperiodterm"));
        assertEquals(Collections.singletonList(contract), lookup(page, "emprelationtype"));
        // Turning the switch off and on again shows pperiodterm and makes it required.
        page.setValue("ishaveperiodterm", "0");
        page.setValue("ishaveperiodterm", "1");
        assertTrue(page.isVisible("pperiodterm") && mustInput(page, "pperiodterm"));
        // A term of 7 with the unit at its starting value exceeds the six-month cap, so the page
        // shows a tip and resets the term to 0.
        page.setValue("pperiodterm", 7);
        assertEquals(Collections.singletonList("tip: 试用期最长不能超过6个月。"), page.getMessages());
        assertEquals(0, page.getModel().getValue("pperiodterm"));
        // With the unit changed to day, 90 passes, so no second message is queued and the count
        // stays 1.
        page.setValue("pperiodtermunit", "day");
        page.setValue("pperiodterm", 90);
        assertEquals(1, page.getMessages().size());

        // Going back to PROBATION turns the switch off, disables it and hides pperiodterm.
        page.setValue("laborreltypecls", PROBATION);
        assertEquals("0", page.getModel().getValue("ishaveperiodterm"));
        assertFalse(page.isEnable("flex_haveperiodterm") || page.isVisible("pperiodterm"));
    }

    @Test
    void salaryTotalsFollowTheirPartsProbationBySumOrRatioUnderTheCap() {
        // The two currencies differ only in amount precision, 2 and 0. prpesacaltype F makes the
        // probation monthly pay a sum of its parts.
        long yuan = store("bos_currency", "amtprecision", 2);
        long yen = store("bos_currency", "amtprecision", 0);
        FormView page = open(store("tso_somk_offerbase", "regpaycu", yuan, "prpepaycu", yen, "prpesacaltype", "F"), null, null);
        set(page, "regbwages", "10000");
        set(page, "regpossub", "2000");
        set(page, "regprp", "3000");
        set(page, "prpebwages", "8000");
        set(page, "prpepossub", "1000");
        // regmonthly is 10000 + 2000 + 3000 = 15000 and prpemonthly is 8000 + 1000 = 9000, with
        // prpeprp still 0.
        assertEquals(Arrays.asList("15000", "9000"), Arrays.asList(amount(page, "regmonthly"), amount(page, "prpemonthly")));
        set(page, "prpeprp", "9999999999");
        // The probation sum would be 8000 + 1000 + 9999999999 = 10000008999, above the 9999999999
        // cap, so the page shows a tip and prpemonthly stays 9000.
        assertEquals(Collections.singletonList("tip: 试用期月薪不能大于9999999999，请重新填写。"), page.getMessages());
        assertEquals("9000", amount(page, "prpemonthly"));

        // Ratio mode P zeroes prpebwages and prpemonthly, swaps prpebwages for prpesaratio and
        // changes the total's tip to the ratio formula.
        page.setValue("prpesacaltype", "P");
        assertEquals(Arrays.asList("0", "0"), Arrays.asList(amount(page, "prpebwages"), amount(page, "prpemonthly")));
        assertTrue(page.isVisible("prpesaratio") && !page.isVisible("prpebwages"));
        assertEquals("试用期月薪 = 转正月薪 × 试用期薪资比例",
            ((AmountEdit) page.getControl("prpemonthly")).getTips().get(0).getContent().getLocaleValue());
        set(page, "prpesaratio", "80");
        // 80 percent of regmonthly 15000 gives 12000.
        assertEquals("12000", amount(page, "prpemonthly"));

        set(page, "regbwages", "9999999999");
        // The base wage makes the total 9999999999 + 2000 + 3000, above the cap, so it is reset to
        // 0. regmonthly becomes 0 + 2000 + 3000 = 5000 and prpemonthly 80 percent of that, 4000;
        // the tip is the second message.
        assertEquals("tip: 月度薪酬不能大于9999999999.99，请重新填写。", page.getMessages().get(1));
        assertEquals(Arrays.asList("0", "5000", "4000"),
            Arrays.asList(amount(page, "regbwages"), amount(page, "regmonthly"), amount(page, "prpemonthly")));

        // Each currency change queues its own tip, salary for regpaycu and benefits for welpaycu,
        // at indexes 2 and 3 after the two earlier tips.
        page.setValue("regpaycu", yen);
        assertEquals(yen, id(page, "prpepaycu"));
        page.setValue("welpaycu", yuan);
        assertEquals(Arrays.asList("tip: 付薪币别已修改，请检查薪资信息是否需要修改。", "tip: 付薪币别已修改，请检查福利信息是否需要修改。"),
            page.getMessages().subList(2, 4));
    }

    @Test
    void theCommunicationPanelOpensWithThisCandidateClosesAndOpensAtOnceForAFollowUp() {
        // The application file links stage, status, position and resume rows by name; the position
        // and status names come back in the communication-record parameter.
        long appFile = store("tspr_appfile", "name", "李四", "recrustg", store("tspr_recrustg", "name", "Offer"),
            "recrustat", store("tspr_recrustat", "name", "待发Offer"), "position", store("tspr_position", "name", "Java工程师"),
            "stdrsm", store("tspr_stdrsm", "name", "简历"));
        long offer = store("tso_somk_offerbase", "appfile", appFile, "candidatename", "李四", "recrutyp", store("hbss_recrutyp", "name", "社招"));
        FormView page = open(offer, null, null);
        // With no pageOpenType the panel starts hidden.
        assertFalse(page.isVisible("flex_commrecbox"));
        // The button shows the panel and opens tsrbs_commrec_form inside flex_commrecform, passing
        // a paramJson that parses as CommRecPageParam.
        page.click("btn_commrec");
        assertTrue(page.isVisible("flex_commrecbox"));
        FormShowParameter record = page.child("tsrbs_commrec_form").getFormShowParameter();
        assertEquals("flex_commrecform", record.getOpenStyle().getTargetKey());
        CommRecPageParam param = JSON.parseObject((String) record.getCustomParam("paramJson"), CommRecPageParam.class);
        // The parameter carries the candidate name, the offer id as business id, the type "offer",
        // the position name and the status name, joined with | so that one assertion checks them
        // all.
        assertEquals("李四|" + offer + "|offer|Java工程师|待发Offer", String.join("|", param.getAppFileName(),
            param.getBusinessId(), param.getBusinessType(), param.getPositionName(), param.getRecruStatName()));
        page.click("vectorap_close");
        assertFalse(page.isVisible("flex_commrecbox"));

        // pageOpenType fol opens the panel at once with homePage folTask, while list leaves it
        // closed.
        page = open(offer, "pageOpenType", "fol");
        assertTrue(page.isVisible("flex_commrecbox"));
        assertEquals("folTask", page.child("tsrbs_commrec_form").getFormShowParameter().getCustomParam("homePage"));
        assertFalse(open(offer, "pageOpenType", "list").isVisible("flex_commrecbox"));
    }
}
