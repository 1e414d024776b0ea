/*
 * Exercises the induction list tso_inductionlist and its endinduction operation, which ends the
 * selected records through the dialog tso_endidcreason. induction stores a record with a number,
 * an inductionstatus, postassignmode and any extra field pairs. list opens the list with custom
 * parameters that act as filters. endInduction selects rows, invokes the operation and fills the
 * three reason fields, and it leaves OK to the test. The tests check the stored status and reason
 * fields, the messages and the result form.
 */
package kd.tsc.tso.formplugin.web.offer.integrated;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;
import kd.tsc.tso.Fixtures;

/** End induction from the induction list through the dialog tso_endidcreason, and the list itself. */
class InductionListTest {

    @BeforeEach
    void start() {
        Host.start();
    }

    /**
     * The pairs in more are stored first, and number, status and postassignmode are then set over
     * them and saved again.
     */
    private static long induction(String number, String status, Object... more) {
        DynamicObject induction = Fixtures.store("tso_inductioninfo", more);
        induction.set("number", number);
        induction.set("inductionstatus", status);
        induction.set("postassignmode", "1");
        // Writes isdelete back as the boolean read from it, so a true passed in more is kept.
        induction.set("isdelete", induction.getBoolean("isdelete"));
        DataStore.get().save(induction);
        return induction.getLong("id");
    }

    /**
     * The custom parameters reach the list unchanged. inductionstatus 1 shows only records in that
     * status, and type 1 sets a recrutyp.name filter.
     */
    private static ListView list(Map<String, Object> params) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("tso_inductionlist");
        parameter.setBillFormId("tso_inductioninfo");
        parameter.setCustomParams(params);
        return (ListView) Host.open(parameter);
    }

    /**
     * Leaves the dialog unconfirmed, so a test can change the stored record before it presses
     * btnok.
     */
    private static FormView endInduction(ListView list, long... ids) {
        list.select(ids);
        list.invokeOperation("endinduction");
        FormView dialog = list.child("tso_endidcreason");
        dialog.setValue("endIdcReasonType", 1080010L);
        dialog.setValue("endIdcReason", 1090010L);
        dialog.setValue("end_idc_reason", "另有打算");
        return dialog;
    }

    @Test
    void endInductionStopsTheSelectedRecordsWithTheReasonAndRefreshes() {
        long first = induction("RZ-1", "1");
        long second = induction("RZ-2", "1");
        ListView list = list(Collections.singletonMap("inductionstatus", "1"));
        FormView dialog = endInduction(list, first, second);
        // OK asks for confirmation, counting the 2 selected records, and only Yes ends them.
        dialog.click("btnok");
        assertEquals(Collections.singletonList("confirm: 选中的2个入职协同单终止入职后将无法恢复，确定终止入职吗？"), dialog.getMessages());
        dialog.answer(MessageBoxResult.Yes);

        assertTrue(dialog.isClosed());
        assertEquals(Collections.singletonList("success: 终止入职成功。"), list.getMessages());
        // Each ended record has status 3, both reason ids, and the typed text in
        // breakupreasontext.
        for (long id : new long[]{first, second}) {
            DynamicObject stored = Fixtures.load("tso_inductioninfo", id);
            assertEquals("3", stored.getString("inductionstatus"));
            assertEquals(1080010L, stored.getLong("endidcreasontype.id"));
            assertEquals(1090010L, stored.getLong("endidcreason.id"));
            assertEquals("另有打算", stored.getString("breakupreasontext"));
        }
        // The list shows only status 1 and is refreshed after the end, so both ended records drop
        // out and no rows remain.
        assertTrue(list.getRows().isEmpty());
    }

    @Test
    void recordsThatMayNotBeEndedGiveTheirMessageAndOnlyThePassedAreEnded() {
        ListView list = list(Collections.emptyMap());
        // A status 2 record gives an error and a status 3 record gives a tip. Both are refused on
        // the list without opening the dialog.
        list.select(induction("RZ-1", "2"));
        list.invokeOperation("endinduction");
        list.select(induction("RZ-2", "3"));
        list.invokeOperation("endinduction");
        assertEquals(Arrays.asList("error: 候选人已入职，不能终止入职。", "tip: 入职协同已终止入职，不能重复终止。"), list.getMessages());
        assertNull(list.child("tso_endidcreason"));

        long open = induction("RZ-3", "1");
        // One open record and one already ended. The dialog still opens and confirms both, but the
        // result form reports 1 of 2 passed and only the open record ends.
        FormView dialog = endInduction(list, open, induction("RZ-4", "3"));
        dialog.click("btnok");
        assertEquals(Collections.singletonList("confirm: 选中的2个入职协同单终止入职后将无法恢复，确定终止入职吗？"), dialog.getMessages());
        dialog.answer(MessageBoxResult.Yes);
        assertEquals("共2条数据，成功1条，失败1条。", list.child("bos_operationresult").getFormShowParameter().getCustomParam("title"));
        assertEquals("3", Fixtures.load("tso_inductioninfo", open).getString("inductionstatus"));

        // The record is flagged deleted after the dialog opened. OK then checks the stored record
        // again, tips that it no longer exists and keeps the dialog open.
        long endedMeanwhile = induction("RZ-5", "1");
        dialog = endInduction(list, endedMeanwhile);
        DynamicObject stored = Fixtures.load("tso_inductioninfo", endedMeanwhile);
        stored.set("isdelete", true);
        DataStore.get().save(stored);
        dialog.click("btnok");
        assertEquals(Collections.singletonList("tip: 入职协同不存在，请刷新数据。"), dialog.getMessages());
        assertFalse(dialog.isClosed());
    }

    @Test
    void listShowsUndeletedRecordsNewestFirstAndOpensOneFromTheCandidateName() {
        // RZ-3 is deleted and RZ-4 is in status 3, so neither shows. Of the two left, RZ-2, stored
        // later, comes first.
        long older = induction("RZ-1", "1", "candidatename", "李四");
        long newer = induction("RZ-2", "1", "candidatename", "王五");
        induction("RZ-3", "1", "isdelete", true);
        induction("RZ-4", "3");
        ListView list = list(Collections.singletonMap("inductionstatus", "1"));
        assertEquals(Arrays.asList(newer, older), list.getRows().stream().map(row -> row.getLong("id")).collect(Collectors.toList()));
        assertEquals("王五", list.getCell(newer, "candidatename"));

        // The candidate name hyperlink opens that record's bill in VIEW.
        list.clickHyperLink(older, "candidatename");
        FormView bill = list.child("tso_inductioninfo");
        assertEquals(older, ((BillShowParameter) bill.getFormShowParameter()).getPkId());
        assertEquals(OperationStatus.VIEW, bill.getStatus());

        // Opened with type 1, the list sets its recrutyp.name filter to 1020.
        list = list(Collections.singletonMap("type", "1"));
        assertEquals("1020", list.getFilterValues().get("recrutyp.name"));
    }
}
