/*
 * Tests for the induction bill page. Each test stores induction records through the induction
 * helper and opens them on tso_inductioninfo in view or edit status. It then checks visibility,
 * required and enabled flags, model values and page messages. Records are written straight to
 * DataStore, so the pages start from state the user's earlier work would have left. Later checks
 * read stored records back through Fixtures.
 */
package kd.tsc.tso.formplugin.web.induction.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;
import kd.tsc.tso.Fixtures;

/** The induction bill's basic and job info, modify and save, and view the candidate. */
class InductionBillTest {

    /**
     * Labour relation class id that, once set on the page, forces ishaveperiodterm to "0" and
     * hides, unlocks nothing and clears the probation term, as the probation test checks.
     */
    private static final long PROBATION = 1070010L;
    /**
     * Labour relation class id under which mode "2" keeps flex_haveperiodterm and pejob disabled
     * while emprelationtype is enabled.
     */
    private static final long REHIRE = 1070020L;

    @BeforeEach
    void start() {
        // Runs before each test, ahead of any Fixtures, DataStore or page call in it.
        Host.start();
    }

    /**
     * Stores the record from the pairs, then sets the post assign mode and inductionstatus "1",
     * and saves a second time. isdelete is rewritten with the value read back, so it is saved as a
     * boolean even when the caller did not pass it.
     */
    private static long induction(String postAssignMode, Object... fieldsAndValues) {
        DynamicObject induction = Fixtures.store("tso_inductioninfo", fieldsAndValues);
        induction.set("postassignmode", postAssignMode);
        induction.set("inductionstatus", "1");
        induction.set("isdelete", induction.getBoolean("isdelete"));
        DataStore.get().save(induction);
        return induction.getLong("id");
    }

    private static FormView open(long induction, OperationStatus status) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tso_inductioninfo");
        parameter.setPkId(induction);
        parameter.setStatus(status);
        return Host.open(parameter);
    }

    /**
     * The control must be a FieldEdit, or the cast throws ClassCastException.
     */
    private static boolean mustInput(FormView page, String key) {
        return ((FieldEdit) page.getControl(key)).isMustInput();
    }

    /**
     * Stores any entity and returns its id, so referenced records can be built inline in the field
     * pairs.
     */
    private static long id(String entity, Object... fieldsAndValues) {
        return Fixtures.store(entity, fieldsAndValues).getLong("id");
    }

    @Test
    void basicInfoShowsProbationWorkAgeAndAgeAndLocksBySwitchAndDependency() {
        // Born 30 years and one day ago, so the computed age is exactly 30 whatever today's date
        // is.
        Date birthday = Date.from(LocalDate.now().minusYears(30).minusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
        long appFile = id("tspr_appfile", "name", "李四", "birthday", birthday);
        // fieldeditswitch is JSON of field keys to editable flags: peadminorg false locks that
        // field, supervisor true keeps it enabled.
        FormView page = open(induction("1", "appfile", appFile, "candidateworkage", 5, "ishaveperiodterm", "1",
            "fieldeditswitch", "{\"peadminorg\":false,\"supervisor\":true}"), OperationStatus.EDIT);
        // candidateworkage 5 is shown as "5年", and ishaveperiodterm "1" makes pperiodterm visible
        // and required.
        assertEquals("5年", page.getModel().getValue("workage"));
        assertEquals(30, page.getModel().getValue("candidateage"));
        assertTrue(page.isVisible("pperiodterm") && mustInput(page, "pperiodterm"));
        assertFalse(page.isEnable("peadminorg"));
        assertTrue(page.isEnable("supervisor"));
        // With mode "1" and no labour class set, these three fields stay disabled whatever the
        // switch JSON says.
        assertFalse(page.isEnable("peposition") || page.isEnable("joblevel") || page.isEnable("emprelationtype"));

        // Mode "2" with the REHIRE class and no probation hides the salary and probation fields
        // and locks the probation flag and job.
        page = open(induction("2", "ishaveperiodterm", "0", "laborreltypecls", REHIRE), OperationStatus.EDIT);
        assertFalse(page.isVisible("prpesalaryinfo") || page.isVisible("pperiodterm"));
        assertFalse(page.isEnable("flex_haveperiodterm") || page.isEnable("pejob"));
        assertTrue(page.isEnable("emprelationtype"));

        // A newly stored labour class that is neither preset id leaves the probation flag and the
        // job editable in mode "1".
        long regular = id("hr_laborreltypecls", "name", "劳动合同");
        page = open(induction("1", "ishaveperiodterm", "0", "laborreltypecls", regular), OperationStatus.EDIT);
        assertTrue(page.isEnable("flex_haveperiodterm") && page.isEnable("pejob"));
    }

    @Test
    void jobInfoFollowsThePostAssignModeAndFiltersTheLookups() {
        // The position under the company's org carries a job, and a second position under another
        // org is stored so the lookup filter has a row to exclude.
        long company = id("bos_org", "name", "公司A");
        long org = id("hr_adminorg", "name", "研发部", "company", company);
        long job = id("hr_job", "name", "开发");
        long position = id("hr_position", "name", "开发工程师", "adminorg", org, "job", job);
        id("hr_position", "name", "市场专员", "adminorg", id("hr_adminorg", "name", "市场部"));
        // Mode "1" requires pejob and hides all three position fields.
        FormView page = open(induction("1"), OperationStatus.EDIT);
        assertTrue(mustInput(page, "pejob"));
        assertFalse(page.isVisible("peposition") || page.isVisible("pestdposition") || page.isVisible("jobscm"));

        // Switching to mode "2" shows and requires peposition, while pejob becomes neither
        // required nor editable.
        page.setValue("postassignmode", "2");
        assertTrue(page.isVisible("peposition") && mustInput(page, "peposition"));
        assertFalse(page.isVisible("pestdposition") || mustInput(page, "pejob") || page.isEnable("pejob"));
        // Choosing the admin org fills pecompany from that org's company, and the position lookup
        // then returns only positions under that org.
        page.setValue("peadminorg", org);
        assertEquals(company, page.getModel().getDataEntity().getLong("pecompany.id"));
        assertEquals(Collections.singletonList(position), ((BasedataEdit) page.getControl("peposition")).lookup()
            .stream().map(row -> row.getLong("id")).collect(Collectors.toList()));
        // Choosing a position fills pejob from the position's job.
        page.setValue("peposition", position);
        assertEquals(job, page.getModel().getDataEntity().getLong("pejob.id"));

        // Mode "3" swaps to the standard position field, drops peposition and clears pejob.
        page.setValue("postassignmode", "3");
        assertTrue(page.isVisible("pestdposition") && mustInput(page, "pestdposition"));
        assertFalse(page.isVisible("peposition") || mustInput(page, "peposition"));
        assertNull(page.getModel().getValue("pejob"));
    }

    @Test
    void probationRulesFollowTheLabourClassAndTheTermLimit() {
        FormView page = open(induction("1", "ishaveperiodterm", "1"), OperationStatus.EDIT);
        // With the default unit, 7 is over the six-month cap, so the page shows one tip and clears
        // the value.
        page.setValue("pperiodterm", 7);
        assertEquals(Collections.singletonList("tip: 试用期不能超过6个月。"), page.getMessages());
        assertNull(page.getModel().getValue("pperiodterm"));
        // Unit "2" with 90 adds no message, so the count stays at the earlier 1.
        page.setValue("pperiodtermunit", "2");
        page.setValue("pperiodterm", 90);
        assertEquals(1, page.getMessages().size());

        // Setting the PROBATION class forces the flag to "0", locks and hides the term field,
        // drops its required flag and clears its value.
        page.setValue("laborreltypecls", PROBATION);
        assertEquals("0", page.getModel().getValue("ishaveperiodterm"));
        assertFalse(page.isEnable("flex_haveperiodterm") || page.isVisible("pperiodterm") || mustInput(page, "pperiodterm"));
        assertNull(page.getModel().getValue("pperiodterm"));
    }

    @Test
    void modifyMakesTheRecordEditableExceptSwitchedOffFieldsSavesItAndADeletedOneGivesItsTip() {
        // The switch JSON turns off only pejob, so after modify every other field becomes editable
        // while pejob stays locked.
        long induction = induction("1", "fieldeditswitch", "{\"pejob\":false}", "pejob", id("hr_job", "name", "开发"));
        FormView page = open(induction, OperationStatus.VIEW);
        assertFalse(page.isEnable("supervisor"));
        page.invokeOperation("modify");
        assertEquals(OperationStatus.EDIT, page.getStatus());
        assertTrue(page.isEnable("supervisor"));
        assertFalse(page.isEnable("pejob"));
        page.setValue("supervisor", 1000001L);
        // save writes the new supervisor id into the stored record.
        page.invokeOperation("save");
        assertEquals(1000001L, Fixtures.load("tso_inductioninfo", induction).getLong("supervisor.id"));

        // the record is deleted from the induction list while its page is open
        ListView list = Host.openList("tso_inductionlist");
        // Deleting from the list flags the record isdelete rather than removing it, since it can
        // still be loaded afterwards.
        list.select(induction);
        list.invokeOperation("delete");
        assertEquals(Arrays.asList(Collections.singletonList("success: 删除成功。"), true, true), Arrays.asList(list.getMessages(),
            list.getRows().isEmpty(), Fixtures.load("tso_inductioninfo", induction).getBoolean("isdelete")));
        // The open page still holds the old data, so modify, endinduction and getappfile each
        // check the stored flag. Each adds the same tip, at messages 1 to 3 after the earlier
        // message.
        assertFalse(page.invokeOperation("modify").isSuccess());
        page.invokeOperation("endinduction");
        page.invokeOperation("getappfile");
        assertEquals(Collections.nCopies(3, "tip: 入职协同已被删除，请刷新数据。"), page.getMessages().subList(1, 4));
    }

    @Test
    void viewCandidateOpensTheFileReadOnlyUnlessDeletedOrNotPermitted() {
        long appFile = id("tspr_appfile", "name", "李四");
        FormView page = open(induction("1", "appfile", appFile), OperationStatus.VIEW);
        // getappfile opens the candidate file form as a child page, keyed by the file id and
        // read-only.
        page.invokeOperation("getappfile");
        FormView file = page.child("tsrsc_appfile_viewmabr");
        assertEquals(appFile, ((BillShowParameter) file.getFormShowParameter()).getPkId());
        assertEquals(OperationStatus.VIEW, file.getStatus());

        // An induction stored already deleted gets the tip instead of a file page.
        page = open(induction("1", "appfile", appFile, "isdelete", true), OperationStatus.VIEW);
        page.invokeOperation("getappfile");
        assertEquals(Collections.singletonList("tip: 入职协同已被删除，请刷新数据。"), page.getMessages());

        // A stored permission refusal on the file form's view item makes getappfile show an error
        // and open no child.
        Fixtures.store("bos_permrefusal", "userid", 0L, "entity", "tsrsc_appfile_viewmabr", "permitem", "47150e89000000ac");
        page = open(induction("1", "appfile", appFile), OperationStatus.VIEW);
        page.invokeOperation("getappfile");
        assertEquals(Collections.singletonList("error: 无“入职协同”的“查看候选人”权限，请联系管理员。"), page.getMessages());
        assertNull(page.child("tsrsc_appfile_viewmabr"));
    }
}
