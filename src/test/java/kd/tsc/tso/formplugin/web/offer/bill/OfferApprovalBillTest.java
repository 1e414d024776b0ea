/*
 * Tests for the offer approval bill, the letter validity change bill and the approval records tab
 * on an offer. Each test starts a host and stores a candidate file and a pre-apply offer. Bills
 * are either stored directly or produced by submitting from the offer page or the offer list. In
 * the second case sentBack takes the newest bill, checks that its workflow is running and sets it
 * to "D" so that abandon and edit accept it. Checks cover abandon through the reason dialog, edit
 * and save under the tso_offereditmutex lock, tab visibility, and the records list.
 */
package kd.tsc.tso.formplugin.web.offer.bill;

import static java.util.Collections.singletonList;
import static kd.bos.bill.OperationStatus.EDIT;
import static kd.bos.bill.OperationStatus.VIEW;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.tsc.tso.Fixtures;

/** The offer approval bill, its buttons, job info and tabs, and an offer's approval records. */
class OfferApprovalBillTest {

    private static final String BILL = "tso_somk_offerapproveinfo";
    private static final String CHANGE_BILL = "tso_changeletterbill";
    private static final String OFFER = "tso_somk_offerbase";
    /**
     * 10 × 86,400,000 ms, that is ten days after class load; the offer's employment time is one
     * day earlier, so setting LATER changes it.
     */
    private static final Date LATER = new Date(System.currentTimeMillis() + 10 * 86_400_000L);

    /**
     * Both ids are stored fresh in start before each test and shared by the helpers.
     */
    private long appFile;
    private long offer;

    @BeforeEach
    void start() {
        Host.start();
        appFile = Fixtures.store("tspr_appfile", "name", "李四").getLong("id");
        // Status 1010010 is the pre-apply status that abandon must return the offer to.
        offer = Fixtures.store(OFFER, "number", "OF-1", "status", 1010010L, "appfile", appFile,
            "candidatename", "李四", "salarytype", "1", "pemploymenttime", new Date(LATER.getTime() - 86_400_000L)).getLong("id");
    }

    /** An approval bill of the offer. */
    private long bill(String billStatus, Object... fieldsAndValues) {
        // The number is built from the generated pk, for example pk 5 gives "OA-5", so it needs
        // the first save. Each bill gets one entry row pointing at the shared offer.
        DynamicObject bill = Fixtures.store(BILL, fieldsAndValues);
        bill.set("billno", "OA-" + bill.getPkValue());
        bill.set("billstatus", billStatus);
        bill.getDynamicObjectCollection("entryentity").addNew().set("offer", Fixtures.load(OFFER, offer));
        DataStore.get().save(bill);
        return bill.getLong("id");
    }

    /** The bill that a submit sent to approval, sent back by the approver to be resubmitted. */
    private static long sentBack(String entity) {
        // Takes the highest id, so it must run right after the submit that created the bill; "D"
        // is the status that abandon and edit accept.
        DynamicObject bill = DataStore.get().query(entity, null, "id desc").get(0);
        assertEquals("running", processState(bill.getLong("id")));
        bill.set("billstatus", "D");
        DataStore.get().save(bill);
        return bill.getLong("id");
    }

    /**
     * Reads the state of the first wf_procinst whose business key is the bill id as a string;
     * get(0) throws if none exists.
     */
    private static String processState(long billId) {
        return DataStore.get().query("wf_procinst", new QFilter("businesskey", "=", String.valueOf(billId)).toArray(), null)
            .get(0).getString("state");
    }

    private static FormView open(String formId, long pkId, OperationStatus status) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.setStatus(status);
        return Host.open(parameter);
    }

    /** Abandons with the reason, confirmed in the dialog. */
    private static FormView abandon(FormView page, String reason) {
        // Fills the reason, confirms with OK, then answers Yes to the confirm box. Returns the
        // dialog so its caption, messages and closed flag can be checked.
        page.invokeOperation("abandon");
        FormView dialog = page.child("tso_abandonreason");
        dialog.setValue("abandondesc", reason);
        dialog.click("btn_ok");
        dialog.answer(MessageBoxResult.Yes);
        return dialog;
    }

    private static List<DynamicObject> locks() {
        // Every stored edit lock; a row holds the locked offer and the user editing it.
        return DataStore.get().query("tso_offereditmutex", null, null);
    }

    @Test
    void abandonTakesAReasonAndAbandonsTheBillItsProcessAndReturnsTheOfferToPreApply() {
        FormView offerPage = open("tso_somk_waitofferbase", offer, VIEW);
        // Submitting through the submit dialog creates the bill and its running process.
        offerPage.invokeOperation("submit");
        offerPage.child("tso_somk_offersubmitpage").click("ok");
        long bill = sentBack(BILL);
        FormView page = open(BILL, bill, VIEW);
        FormView dialog = abandon(page, "岗位已满");

        assertEquals(Arrays.asList("废弃Offer申请单", "confirm: 确认废弃该Offer申请单吗？", true), Arrays.asList(
            dialog.getFormShowParameter().getCaption(), dialog.getMessages().get(0), dialog.isClosed()));
        assertEquals(singletonList("success: 废弃成功"), page.getMessages());
        DynamicObject stored = Fixtures.load(BILL, bill);
        // Abandon sets the bill, its entry audit status, the offer's billstatus and the shown
        // value to "F", stores the reason, cancels the process and puts the offer back to 1010010.
        assertEquals(Arrays.asList("F", "岗位已满", "F", "cancelled", 1010010L, "F", "F"), Arrays.asList(stored.getString("billstatus"),
            stored.getString("offerabandondesc"), stored.getDynamicObjectCollection("entryentity").get(0).getString("offerauditstatus"),
            processState(bill), Fixtures.load(OFFER, offer).getLong("status.id"), Fixtures.load(OFFER, offer).getString("billstatus"),
            page.getModel().getValue("billstatus")));
    }

    /** A change of the offer's letter validity, submitted from the offer list for approval; its bill. */
    private long changeBill() {
        // Gives the offer a letter, then submits a new validity from the list dialog, which
        // creates the change bill that sentBack picks up.
        DynamicObject stored = Fixtures.load(OFFER, offer);
        stored.set("offerletter", Fixtures.store("tso_offerletter", "offer", offer, "replystatus", 1040010L));
        DataStore.get().save(stored);
        ListView list = Host.openList("tso_offerlist");
        list.select(offer);
        list.invokeOperation("chgvalidtime");
        list.child("tso_changelettervalid").setValue("newvalidtime", LATER);
        list.child("tso_changelettervalid").click("submit");
        return sentBack(CHANGE_BILL);
    }

    @Test
    void abandonOnALetterChangeBillAbandonsItsRecordAndTheOffersLetterAudit() {
        long bill = changeBill();
        // The change bill references its tso_changelettervalid record, whose lettervalidstatus
        // becomes "E" while the offer's letterauditstatus becomes "F".
        long record = Fixtures.load(CHANGE_BILL, bill).getLong("changelettervalid.id");
        FormView page = open(CHANGE_BILL, bill, VIEW);
        FormView dialog = abandon(page, "不再延期");

        assertEquals(Arrays.asList("废弃Offer Letter有效期变更申请单", "confirm: 确认废弃该Offer Letter有效期变更申请单吗？", "success: 废弃成功"),
            Arrays.asList(dialog.getFormShowParameter().getCaption(), dialog.getMessages().get(0), page.getMessages().get(0)));
        assertEquals(Arrays.asList("F", "不再延期", "cancelled", "F", "E"), Arrays.asList(Fixtures.load(CHANGE_BILL, bill).getString("billstatus"),
            Fixtures.load(CHANGE_BILL, bill).getString("offerabandondesc"), processState(bill),
            Fixtures.load(OFFER, offer).getString("letterauditstatus"), Fixtures.load("tso_changelettervalid", record).getString("lettervalidstatus")));
    }

    @Test
    void abandonRefusesAnAbandonedOrNotResubmittableBillAnOfferBeingEditedAndRollsBackAFailure() {
        // An "F" bill gets the already-abandoned tip and a "B" bill the resubmit-only tip, both
        // before any dialog opens.
        FormView abandoned = open(BILL, bill("F"), VIEW);
        abandoned.invokeOperation("abandon");
        FormView page = open(BILL, bill("B"), VIEW);
        page.invokeOperation("abandon");
        assertEquals(Arrays.asList("tip: Offer申请单已废弃，请刷新数据。", "tip: 只能对审批状态为“待重新提交”的Offer申请单操作废弃。"),
            Arrays.asList(abandoned.getMessages().get(0), page.getMessages().get(0)));

        // The dialog opens while the bill is "D", then the stored status changes to "B"; OK
        // re-reads it and refuses, so the status is checked again at confirm time.
        long waiting = bill("D");
        page = open(BILL, waiting, VIEW);
        page.invokeOperation("abandon");
        DynamicObject stored = Fixtures.load(BILL, waiting);
        stored.set("billstatus", "B");
        DataStore.get().save(stored);
        FormView dialog = page.child("tso_abandonreason");
        dialog.click("btn_ok");
        assertEquals(singletonList("tip: 只能废弃审批状态为“待重新提交”的单据。"), dialog.getMessages());

        long changeBill = changeBill();
        page = open(CHANGE_BILL, changeBill, VIEW);
        page.invokeOperation("abandon");
        // Deleting the change record before confirming makes the abandon fail, and the bill,
        // process and letter audit status all stay unchanged.
        DataStore.get().delete("tso_changelettervalid", singletonList(Fixtures.load(CHANGE_BILL, changeBill).getLong("changelettervalid.id")));
        dialog = page.child("tso_abandonreason");
        dialog.click("btn_ok");
        dialog.answer(MessageBoxResult.Yes);
        assertEquals("error: abandon offer bill fail.", dialog.getMessages().get(1));
        assertEquals(Arrays.asList("D", "running", "B"), Arrays.asList(Fixtures.load(CHANGE_BILL, changeBill).getString("billstatus"),
            processState(changeBill), Fixtures.load(OFFER, offer).getString("letterauditstatus")));

        // A lock already held by another user blocks abandon with a tip naming that user, and the
        // lock row is left in place.
        Fixtures.store("tso_offereditmutex", "offer", offer, "user", Fixtures.store("bos_user", "name", "王五").getLong("id"));
        page = open(BILL, bill("D"), VIEW);
        page.invokeOperation("abandon");
        assertEquals(singletonList("tip: 王五正在PC端编辑该记录，请稍后重试或联系系统管理员。"), page.getMessages());
        assertEquals(1, locks().size());
    }

    @Test
    void editTurnsABillWaitingForResubmissionEditableUnderTheOffersLock() {
        FormView page = open(BILL, bill("D"), VIEW);
        // edit on a "D" bill moves to EDIT and stores a lock row for the offer under the current
        // user.
        page.invokeOperation("edit");
        assertEquals(EDIT, page.getStatus());
        assertEquals(Arrays.asList(offer, 1000001L), Arrays.asList(locks().get(0).getLong("offer"), locks().get(0).getLong("user.id")));

        // A deleted bill, a "B" bill and a "D" bill opened by a second user each get their own
        // tip; the deleted one and the second user's page stay in VIEW.
        FormView deleted = open(BILL, bill("D", "deletestatus", true), VIEW);
        deleted.invokeOperation("edit");
        FormView submitted = open(BILL, bill("B"), VIEW);
        submitted.invokeOperation("edit");
        // After the request user is switched, the lock taken on the shared offer belongs to
        // someone else, so locking is per offer, not per bill.
        RequestContext.get().setCurrUserId(Fixtures.store("bos_user", "name", "王五").getLong("id"));
        FormView other = open(BILL, bill("D"), VIEW);
        other.invokeOperation("edit");
        assertEquals(Arrays.asList("tip: 数据已删除，请刷新页面。", "tip: 只有待重新提交的Offer审批单可以编辑。", "tip: 该Offer正在被张三编辑，请稍后再试。"),
            Arrays.asList(deleted.getMessages().get(0), submitted.getMessages().get(0), other.getMessages().get(0)));
        assertEquals(Arrays.asList(VIEW, VIEW), Arrays.asList(deleted.getStatus(), other.getStatus()));
    }

    @Test
    void saveStoresTheEditedBillAndItsOfferBindsTheAttachmentsAndReleasesTheLock() {
        long org = Fixtures.store("hr_adminorg", "name", "研发部").getLong("id");
        long bill = bill("D", "adminorg", org);
        FormView page = open(BILL, bill, VIEW);
        page.invokeOperation("edit");
        // Mode "2" makes peposition visible and required on the bill as it does on the induction
        // page.
        page.setValue("postassignmode", "2");
        assertTrue(page.isVisible("peposition") && ((FieldEdit) page.getControl("peposition")).isMustInput());
        // Seven months of probation and an empty admin org each give a tip on save, in that order.
        page.setValue("pperiodterm", 7);
        page.setValue("pemploymenttime", LATER);
        // The attachment goes into the panel of the embedded attachment child form and is bound to
        // the offer's tso_social_offerbase panel on save.
        page.child("tso_social_offerattach").<AttachmentPanel>getControl("attachmentpanelap").upload("体检报告.pdf");
        page.setValue("adminorg", null);
        page.invokeOperation("save");
        assertEquals(Arrays.asList("tip: 试用期最长不能超过6个月。", "tip: 请填写行政组织。"), page.getMessages());

        // The second save succeeds, so its message is at index 2 after the two tips. The bill
        // stays "D" and keywords records the changed field's caption. The offer gets the new
        // employment time and mode. The page returns to VIEW and the lock is released.
        page.setValue("adminorg", org);
        page.invokeOperation("save");
        assertEquals("success: 保存成功。", page.getMessages().get(2));
        DynamicObject stored = Fixtures.load(BILL, bill);
        assertEquals(Arrays.asList(LATER, "拟入职日期", "李四", "D"), Arrays.asList(stored.getDate("pemploymenttime"),
            stored.getString("keywords"), stored.getString("candidatename"), stored.getString("billstatus")));
        assertEquals(Arrays.asList(LATER, "2", "体检报告.pdf", VIEW, false), Arrays.asList(
            Fixtures.load(OFFER, offer).getDate("pemploymenttime"), Fixtures.load(OFFER, offer).getString("postassignmode"),
            AttachmentServiceHelper.getAttachments("tso_social_offerbase", offer, "attachmentpanelap").get(0).get("name"),
            page.getStatus(), page.isEnable("pemploymenttime")));
        assertTrue(locks().isEmpty());
    }

    @Test
    void theBillPageShowsTheTabsItsApplyContentAndThePrivacyPermissionAllow() {
        // Links a resume to the candidate file and a letter to the offer, so the letter, resume
        // and evaluation tabs have sources.
        long resume = Fixtures.store("tspr_appres", "name", "简历").getLong("id");
        DynamicObject file = Fixtures.load("tspr_appfile", appFile);
        file.set("appres", Fixtures.load("tspr_appres", resume));
        DataStore.get().save(file);
        DynamicObject stored = Fixtures.load(OFFER, offer);
        stored.set("offerletter", Fixtures.store("tso_offerletter", "offer", offer));
        DataStore.get().save(stored);
        // Each applycontent flag of 1 shows its tab and 0 hides it; original_resume and arf are 0,
        // so the last two tabs stay hidden.
        long bill = bill("D", "applycontent", "{\"offer\":1,\"resume\":1,\"original_resume\":0,\"appraise\":1,\"offer_letter\":1,\"arf\":0}");
        List<String> tabs = Arrays.asList("tab_letter", "tab_resume", "tab_evaluate", "tab_original_resume", "tab_srscarfmrsm");

        FormView page = open(BILL, bill, VIEW);
        assertEquals(Arrays.asList(true, true, true, false, false), tabs.stream().map(page::isVisible).collect(Collectors.toList()));
        // Each tab's child form is opened with the letter id, resume id or file id it shows.
        assertEquals(stored.getLong("offerletter.id"), (long) page.child("tso_offerletter_preview").getFormShowParameter().getCustomParam("letterid"));
        assertEquals(resume, ((BillShowParameter) page.child("tspr_appres").getFormShowParameter()).getPkId());
        assertEquals(appFile, (long) page.child("tspr_interviewassess").getFormShowParameter().getCustomParam("appfile"));

        // Refusing candprivacy on the file leaves only the letter tab, and in EDIT status no tab
        // is shown.
        Fixtures.store("bos_permrefusal", "userid", 0L, "entity", "tspr_appfile", "permitem", "candprivacy");
        page = open(BILL, bill, VIEW);
        assertEquals(Arrays.asList(true, false, false, false, false), tabs.stream().map(page::isVisible).collect(Collectors.toList()));
        page = open(BILL, bill, EDIT);
        assertFalse(tabs.stream().anyMatch(page::isVisible));
    }

    @Test
    void theApprovalRecordsTabListsTheOffersBillsAndOpensTheChosenOne() {
        // Two bills for the shared offer; the tab lists them newest first.
        long older = bill("F");
        long newer = bill("D");
        FormView offerPage = open("tso_somk_waitofferbase", offer, VIEW);
        FormView tab = offerPage.child("tso_offerapprovalrecord");
        assertEquals(Arrays.asList(newer, older), billIds(tab));
        assertEquals(Arrays.asList(VIEW, true), Arrays.asList(tab.getStatus(), tab.isVisible("detail")));

        // Row 1 is the older bill, which detail opens read-only.
        tab.getModel().setEntryCurrentRowIndex("entryentity", 1);
        tab.click("detail");
        FormView opened = tab.child(BILL);
        assertEquals(Arrays.asList(older, VIEW),
            Arrays.asList(((BillShowParameter) opened.getFormShowParameter()).getPkId(), opened.getStatus()));
        // A bill stored while the child is open appears once the child returns data and closes.
        // The tab therefore reloads on close, and it relays the returned text as a success message
        // on the offer page.
        long third = bill("B");
        opened.returnDataToParent("撤销提交成功。");
        opened.close();
        assertEquals(Arrays.asList(third, newer, older), billIds(tab));
        assertEquals(singletonList("success: 撤销提交成功。"), offerPage.getMessages());

        // With all bills deleted, detail gives the deleted tip on the offer page, and refusing the
        // bill's view permission hides detail.
        DataStore.get().delete(BILL, Arrays.asList(older, newer, third));
        tab.click("detail");
        assertEquals("tip: 数据已删除，请刷新页面。", offerPage.getMessages().get(1));
        Fixtures.store("bos_permrefusal", "userid", 0L, "entity", BILL, "permitem", "view");
        assertFalse(open("tso_somk_waitofferbase", offer, VIEW).child("tso_offerapprovalrecord").isVisible("detail"));
    }

    private static List<Long> billIds(FormView tab) {
        // Reads billid from each tab entry row, in display order.
        return tab.getModel().getDataEntity().getDynamicObjectCollection("entryentity").stream()
            .map(row -> row.getLong("billid")).collect(Collectors.toList());
    }
}
