/*
 * These tests drive the offer list's change-valid-time operation through the hosted UI and check
 * what ends up in the store. Each test selects offers in `list`, invokes chgvalidtime, fills the
 * child tso_changelettervalid form, submits it, and then reads the messages, the change records
 * and the letter. The letter-audit parameter set by setLetterAudit picks the outcome: with mode 2
 * a change takes effect on the letter at once. Without it, the letter keeps its time, the record
 * gets letteraudit 1, and a change bill waits in a running workflow. The record list on the offer
 * page and the approval tab of the change bill read back what these submits stored.
 */
package kd.tsc.tso.formplugin.web.offer.letter.change;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.list.BillList;
import kd.bos.mvc.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tso.Fixtures;

/** Changing the valid time of an offer's letter, the list of its changes and the approval tab. */
class LetterValidityChangeTest {

    /**
     * Passed to Fixtures.offerWithLetter in this order of arguments: APPLY_PASS, then SENT, then
     * one of the reply statuses.
     */
    private static final long APPLY_PASS = 1010030L;
    private static final long SENT = 1020030L;
    private static final long WAIT_REPLY = 1040010L;
    private static final long ACCEPTED = 1040020L;
    private static final long OUT_TIME = 1040040L;
    /**
     * Computed once when the class loads. The tests compare Dates with exact equality, so every
     * letter has to share this one value.
     */
    private static final Date SEND_TIME = HRDateTimeUtils.addDays(-5, new Date());

    /**
     * Reopened before each test, so its messages hold only what that test caused.
     */
    private ListView list;

    @BeforeEach
    void start() {
        Host.start();
        list = Host.openList("tso_offerlist");
    }

    @Test
    void aDirectChangeTakesEffectOnTheLetterAndTheListShowsItsSuccess() {
        // Mode 2 makes a submit write the new time straight onto the letter and store the record
        // with letteraudit 2.
        setLetterAudit(2);
        Date valid = HRDateTimeUtils.addDays(10, new Date());
        long offer = offer(WAIT_REPLY, valid);
        FormView bill = openChange(offer);
        assertEquals("变更Offer Letter有效期", bill.getFormShowParameter().getCaption());
        assertEquals(Fixtures.letterOf(offer).getPkValue(), bill.getModel().getDataEntity().getDynamicObject("offerletter").getPkValue());
        assertEquals(valid, bill.getModel().getValue("validtime"));
        assertEquals(SEND_TIME, bill.getModel().getValue("sendtime"));
        // The earliest pickable date is midnight on the day after the current valid time. For
        // example, a valid time ten days ahead at 15:00 gives midnight at the start of day eleven.
        assertEquals(day(valid, 1, LocalTime.MIN), ((DateTimeEdit) bill.getControl("newvalidtime")).getMinDate());

        // Submitting without a new valid time only gives the tip. The letter keeps its time and no
        // record is stored.
        bill.click("submit");
        assertEquals(Collections.singletonList("tip: 请填写“新有效期”。"), bill.getMessages());
        assertEquals(Arrays.asList(valid, 0), Arrays.asList(Fixtures.letterOf(offer).getDate("validtime"), records(offer).size()));
        Date picked = HRDateTimeUtils.addDays(20, new Date());
        bill.setValue("newvalidtime", picked);
        bill.click("submit");
        // This offer is created while the change form is still open, so finding it in the list
        // rows after close shows that the list reloads when the form closes.
        long added = Fixtures.offerWithLetter("OF-2", APPLY_PASS, SENT, WAIT_REPLY);
        bill.close();

        // The one message is the earlier tip, so a successful submit adds nothing to the form; its
        // success message goes to the list.
        assertEquals(1, bill.getMessages().size());
        assertEquals(Collections.singletonList("success: Offer Letter有效期变更成功。"), list.getMessages());
        assertTrue(list.getRows().stream().anyMatch(row -> row.getLong("id") == added));
        DynamicObject record = records(offer).get(0);
        assertEquals(2, record.getInt("letteraudit"));
        // The stored time is moved to the last second of the picked day. For example, 20 days
        // ahead at 09:10 becomes that day at 23:59:59.
        assertEquals(day(picked, 0, LocalTime.of(23, 59, 59)), record.getDate("newvalidtime"));
        assertEquals(record.getDate("newvalidtime"), Fixtures.letterOf(offer).getDate("validtime"));
    }

    @Test
    void aChangeForApprovalLeavesTheLetterAndCreatesAWaitingChangeBill() {
        // The audit parameter is left at its default, so this submit goes the approval way.
        Date valid = HRDateTimeUtils.addDays(10, new Date());
        long offer = offer(WAIT_REPLY, valid);
        long record = submitChange(offer, HRDateTimeUtils.addDays(20, new Date()));

        assertEquals(Collections.singletonList("success: 提交成功。"), list.getMessages());
        assertEquals(1, Fixtures.load("tso_changelettervalid", record).getInt("letteraudit"));
        assertEquals(valid, Fixtures.letterOf(offer).getDate("validtime"));
        DynamicObject changeBill = changeBill(record);
        assertEquals("B", changeBill.getString("billstatus"));
        // The workflow instance is found by its business key, which is the change bill's primary
        // key as a string.
        assertEquals("running", DataStore.get().query("wf_procinst", new QFilter("businesskey", "=", changeBill.getPkValue().toString())
            .toArray(), null).get(0).getString("state"));
        assertEquals(offer, changeBill.getLong("offer.id"));
        // Submitting for approval also gives the offer its first letter audit number.
        assertEquals("LC000001", Fixtures.load("tso_somk_offerbase", offer).getString("letterauditno"));
    }

    @Test
    void onlyOneUnansweredOfferChangesAndNotBeforeTheNextDay() {
        // A null valid time is allowed, because offer stores whatever it is given.
        long accepted = offer(ACCEPTED, null);
        list.select(accepted, offer(WAIT_REPLY, null));
        // With two offers selected the operation fails and gives the first tip. The single
        // accepted offer then gives the second tip and opens no form.
        assertFalse(list.invokeOperation("chgvalidtime").isSuccess());
        list.select(accepted);
        list.invokeOperation("chgvalidtime");
        assertEquals(Arrays.asList("tip: 每次只能对一条Offer变更Offer Letter有效期。",
            "tip: 候选人已回复的Offer Letter不能变更有效期。"), list.getMessages());
        assertNull(list.child("tso_changelettervalid"));

        // The letter's valid time lies three days in the past, and this test never sets its send
        // time.
        long timedOut = Fixtures.offerWithLetter("OF-3", APPLY_PASS, SENT, OUT_TIME);
        setLetter(timedOut, "validtime", HRDateTimeUtils.addDays(-3, new Date()));
        FormView bill = openChange(timedOut);
        assertFalse(bill.isVisible("sendtime"));
        // The valid time is already past, so the floor is midnight tomorrow instead of the day
        // after the old valid time.
        assertEquals(day(new Date(), 1, LocalTime.MIN), ((DateTimeEdit) bill.getControl("newvalidtime")).getMinDate());
        // the candidate accepts while the change is open
        setLetter(timedOut, "replystatus", DataStore.get().load("tso_offerreplystatus", ACCEPTED));
        // The submit checks the reply status again and refuses the change even though the form
        // opened.
        bill.setValue("newvalidtime", HRDateTimeUtils.addDays(3, new Date()));
        bill.click("submit");
        bill.close();

        assertEquals(Collections.singletonList("tip: 候选人已回复的Offer Letter不能变更有效期。"), bill.getMessages());
        assertTrue(records(timedOut).isEmpty());
        // The list still holds only its two earlier tips, so a refused submit adds nothing there.
        assertEquals(2, list.getMessages().size());
    }

    @Test
    void aRegeneratedLetterShowsTheTimesOfTheLetterItReplaces() {
        Date valid = HRDateTimeUtils.addDays(15, new Date());
        long offer = Fixtures.offerWithLetter("OF-1", APPLY_PASS, 1020010L, WAIT_REPLY);
        setLetter(offer, "validtime", valid);
        Date oldValid = HRDateTimeUtils.addDays(-1, new Date());
        // A second letter is stored for the same offer with another data status and an older valid
        // time. The form then shows that letter's times as the current ones and the valid time of
        // the letter returned by letterOf as the new one.
        Fixtures.store("tso_offerletter", "offer", offer, "datastatus", 1050020L, "sendtime", SEND_TIME, "validtime", oldValid);
        FormView bill = openChange(offer);

        assertEquals(valid, bill.getModel().getValue("newvalidtime"));
        assertEquals(oldValid, bill.getModel().getValue("validtime"));
        assertEquals(SEND_TIME, bill.getModel().getValue("sendtime"));
        assertEquals(1, bill.getModel().getValue("isregeneratletter"));
        assertEquals(Fixtures.letterOf(offer).getPkValue(), bill.getModel().getValue("noregenerateletterid"));
    }

    @Test
    void theRecordListShowsAnOffersChangesNewestFirstAndOpensTheirDetail() {
        long offer = offer(WAIT_REPLY, HRDateTimeUtils.addDays(10, new Date()));
        long forApproval = submitChange(offer, HRDateTimeUtils.addDays(20, new Date()));
        DynamicObject older = Fixtures.load("tso_changelettervalid", forApproval);
        // The first record is backdated by one day and saved, which puts it after the direct
        // change that follows.
        older.set("createtime", HRDateTimeUtils.addDays(-1, new Date()));
        DataStore.get().save(older);
        setLetterAudit(2);
        long direct = submitChange(offer, HRDateTimeUtils.addDays(30, new Date()));
        // This change belongs to another offer and must not show up in this offer's grid.
        submitChange(offer(WAIT_REPLY, null), HRDateTimeUtils.addDays(30, new Date()));

        FormView page = Host.openBill("tso_somk_waitofferbase", offer);
        FormView records = page.child("tso_changeletterrecord");
        BillList grid = records.getControl("billlistap");
        assertEquals(Arrays.asList(direct, forApproval), ids(grid.getRows()));
        // A direct change stores no new reply deadline, so the grid shows a dash.
        assertEquals("-", grid.getCell(direct, "newlastreplytime"));

        grid.select(forApproval);
        // For a record that went to approval, detail opens the change bill read-only instead of
        // the record.
        records.click("detail");
        FormView approval = records.child("tso_changeletterbill");
        assertEquals(changeBill(forApproval).getPkValue(), ((BillShowParameter) approval.getFormShowParameter()).getPkId());
        assertEquals("Offer Letter有效期变更申请单李四。", approval.getFormShowParameter().getCaption());
        assertEquals(OperationStatus.VIEW, approval.getStatus());
        approval.close();

        grid.select(direct);
        records.click("detail");
        // For a direct record, detail opens the record form itself, read-only.
        FormView record = records.child("tso_changelettervalid");
        assertEquals(OperationStatus.VIEW, record.getStatus());
        assertEquals(Fixtures.load("tso_changelettervalid", direct).getDate("newvalidtime"), record.getModel().getValue("newvalidtime"));

        older = Fixtures.load("tso_changelettervalid", forApproval);
        // The record is soft-deleted after the grid loaded. Detail then tips on the page and
        // reloads the grid without that record.
        older.set("isdelete", true);
        DataStore.get().save(older);
        grid.select(forApproval);
        records.click("detail");
        assertEquals(Collections.singletonList("tip: Offer Letter有效期变更记录已删除，请刷新数据。"), page.getMessages());
        assertEquals(Collections.singletonList(direct), ids(grid.getRows()));
    }

    @Test
    void theApprovalTabShowsTheReasonNewReplyTimeAndFilesReadOnly() {
        long offer = offer(WAIT_REPLY, HRDateTimeUtils.addDays(10, new Date()));
        FormView bill = openChange(offer);
        // The reply deadline, reason and attachment typed here must reach the approval tab
        // unchanged.
        Date replyBy = HRDateTimeUtils.addDays(7, new Date());
        bill.setValue("newvalidtime", HRDateTimeUtils.addDays(20, new Date()));
        bill.setValue("newlastreplytime", replyBy);
        bill.setValue("changereason", "候选人出差");
        bill.<AttachmentPanel>getControl("attachmentpanelap").upload("说明.pdf");
        bill.click("submit");
        // get(0) is safe here only because this offer has exactly one record.
        long record = records(offer).get(0).getLong("id");

        // The tab is a child of the change bill and reads the record's fields through the
        // changelettervalid reference.
        FormView tab = Host.openBill("tso_changeletterbill", changeBill(record).getPkValue()).child("tso_changeletterapprovetab");
        assertEquals("候选人出差", tab.getModel().getValue("changereason"));
        assertEquals(replyBy, tab.getModel().getValue("changelettervalid.newlastreplytime"));
        assertTrue(tab.isVisible("newlastreplytime"));
        assertFalse(tab.isVisible("sendtimedefvalue"));
        assertEquals(Collections.singletonList("说明.pdf"), ((AttachmentPanel) tab.getControl("attachmentpanelap"))
            .getAttachmentData().stream().map(file -> file.get("name")).collect(Collectors.toList()));
        // The attachment panel shows the uploaded file but is disabled, and the tab opens in view
        // mode.
        assertFalse(tab.isEnable("attachmentpanelap"));
        assertEquals(OperationStatus.VIEW, tab.getStatus());
    }

    /** A sent letter of 李四 with the reply status, sent at SEND_TIME and valid until the given time. */
    private static long offer(long replyStatus, Date validTime) {
        // Each call stores a new offer with number OF-1. The test sets the candidate file, send
        // time and valid time on the letter one field at a time, and each setLetter call saves the
        // letter.
        long offer = Fixtures.offerWithLetter("OF-1", APPLY_PASS, SENT, replyStatus);
        setLetter(offer, "appfile", Fixtures.store("tspr_appfile", "name", "李四"));
        setLetter(offer, "sendtime", SEND_TIME);
        setLetter(offer, "validtime", validTime);
        return offer;
    }

    /**
     * Returns the change form opened by the operation, or null when the operation refused to open
     * it.
     */
    private FormView openChange(long offer) {
        list.select(offer);
        list.invokeOperation("chgvalidtime");
        return list.child("tso_changelettervalid");
    }

    private long submitChange(long offer, Date newValidTime) {
        FormView bill = openChange(offer);
        bill.setValue("newvalidtime", newValidTime);
        bill.click("submit");
        bill.close();
        // Because records sorts by id descending, get(0) is the record with the highest id for the
        // offer.
        return records(offer).get(0).getLong("id");
    }

    private static List<DynamicObject> records(long offer) {
        // Filters change records by the offer of their letter, newest id first.
        return DataStore.get().query("tso_changelettervalid", new QFilter("offerletter.offer", "=", offer).toArray(), "id desc");
    }

    private static DynamicObject changeBill(long record) {
        // get(0) fails when no bill points at the record, as happens for direct changes.
        return DataStore.get().query("tso_changeletterbill", new QFilter("changelettervalid", "=", record).toArray(), null).get(0);
    }

    private static List<Long> ids(List<DynamicObject> rows) {
        return rows.stream().map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    private static void setLetterAudit(int mode) {
        // Loads parameter row 3, sets its value and saves it, which switches the audit mode for
        // all later submits.
        DynamicObject param = Fixtures.load("bos_appparam", 3L);
        param.set("value", mode);
        DataStore.get().save(param);
    }

    private static void setLetter(long offer, String field, Object value) {
        DynamicObject letter = Fixtures.letterOf(offer);
        letter.set(field, value);
        DataStore.get().save(letter);
    }

    private static Date day(Date date, int plusDays, LocalTime time) {
        // The date is taken in the system time zone, moved by plusDays and set to the given time.
        // For example, 14:00 today with 1 and LocalTime.MIN gives tomorrow at 00:00.
        LocalDate day = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().plusDays(plusDays);
        return Date.from(day.atTime(time).atZone(ZoneId.systemDefault()).toInstant());
    }
}
