/*
 * These tests press the buttons of the offer lists: abandon on the applied list, delete on the
 * pending list, and send, copy and start induction. Offers are stored directly through Fixtures,
 * and set changes a stored offer between clicks to test the checks that run again. Each operation
 * gives a tip or confirm message on the list before acting, and the assertions read those message
 * lists in order and then check what was stored. applied is reopened before each test, and the
 * pending list is opened only by the tests that need it.
 */
package kd.tsc.tso.formplugin.web.offer.moka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;
import kd.tsc.tso.Fixtures;

/** The buttons of the lists of offers from source systems. */
class MokaOfferButtonsTest {

    /**
     * Offer, send and reply status ids used in the stored offers. PRE_APPLY marks the offers that
     * the pending list may delete.
     */
    private static final long PRE_APPLY = 1010010L;
    private static final long APPLY_PASS = 1010030L;
    private static final long DISCARDED = 1010040L;
    private static final long PRE_SEND = 1020020L;
    private static final long ALR_SEND = 1020030L;
    private static final long WAIT_REPLY = 1040010L;
    private static final long ACCEPTED = 1040020L;
    /**
     * The one message that start induction gives.
     */
    private static final String LICENCE_TIP = "tip: 当前许可不可用，无法执行该操作，请联系管理员。";

    private ListView applied;

    @BeforeEach
    void start() {
        Host.start();
        applied = Host.openList("tso_somk_offerbaseinfolist");
    }

    /**
     * Stores an offer from field and value pairs and returns its id.
     */
    private static long offer(Object... fieldsAndValues) {
        return Fixtures.store("tso_somk_offerbase", fieldsAndValues).getLong("id");
    }

    private static DynamicObject stored(long offer) {
        return Fixtures.load("tso_somk_offerbase", offer);
    }

    private static void set(long offer, String field, Object value) {
        DynamicObject object = stored(offer);
        object.set(field, value);
        DataStore.get().save(object);
    }

    @Test
    void abandonGoesThroughTheDialogAndTellsTheSalarySystem() {
        // After the abandon, one message goes out on the hcdm topic carrying the offer number, the
        // id and the abandon status.
        long id = offer("number", "OF-1", "status", APPLY_PASS, "salarytype", "2");
        applied.select(id);
        applied.invokeOperation("abandon");
        FormView dialog = applied.child("tso_offerabandon");
        dialog.getModel().setValue("abandonreason", 1030020L);
        dialog.click("btn_ok");
        // The dialog asks once more after ok, and Yes carries out the abandon.
        dialog.answer(MessageBoxResult.Yes);

        assertEquals(Collections.singletonList("success: 废弃成功。"), applied.getMessages());
        assertEquals(DISCARDED, stored(id).getLong("status.id"));
        // Reads the first message row with no filter, which holds only because this test sends
        // exactly one.
        DynamicObject sent = DataStore.get().query("tspr_mqmessage", null, null).get(0);
        Map<?, ?> content = (Map<?, ?>) sent.get("content");
        assertEquals(Arrays.asList("hcdm", "OF-1", id, "abandon"),
            Arrays.asList(sent.getString("topic"), content.get("offerCode"), content.get("offerId"), content.get("offerStatus")));
    }

    @Test
    void theDialogChecksAgainWhenTheOfferWasAbandonedMeanwhile() {
        long id = offer("number", "OF-1", "status", APPLY_PASS);
        applied.select(id);
        applied.invokeOperation("abandon");
        FormView dialog = applied.child("tso_offerabandon");
        set(id, "status", DataStore.get().load("tso_offerstatus", DISCARDED));
        dialog.getModel().setValue("abandonreason", 1030020L);
        dialog.click("btn_ok");

        assertEquals(Collections.singletonList("tip: Offer已废弃，不能重复废弃。"), dialog.getMessages());
        assertFalse(dialog.isClosed());
    }

    @Test
    void deleteAsksThenMarksThePendingOffersDeleted() {
        long first = offer("number", "OF-1", "status", PRE_APPLY);
        long second = offer("number", "OF-2", "status", PRE_APPLY);
        ListView pending = Host.openList("tso_somk_waitofferbaselist");
        pending.select(first, second);
        pending.invokeOperation("delete");
        // The confirm text counts the selected offers, here 2.
        assertEquals(Collections.singletonList("confirm: 确认删除选中的2条Offer吗？"), pending.getMessages());
        pending.answer(MessageBoxResult.Yes);

        assertEquals("success: 删除成功。", pending.getMessages().get(1));
        assertTrue(stored(first).getBoolean("isdelete") && stored(second).getBoolean("isdelete"));
        assertTrue(pending.getRows().isEmpty());
    }

    @Test
    void deleteKeepsOffersWhenRefusedNotConfirmedOrNotPending() {
        ListView pending = Host.openList("tso_somk_waitofferbaselist");
        long id = offer("number", "OF-1", "status", PRE_APPLY);
        pending.select(id);
        pending.invokeOperation("delete");
        // No keeps the offer.
        pending.answer(MessageBoxResult.No);
        // A permission refusal is stored for user 0 on the pending entity. The next delete still
        // asks first and shows the permission error only after Yes.
        Fixtures.store("bos_permrefusal", "userid", 0L, "entity", "tso_somk_waitofferbase", "permitem", "4715e1f1000000ac");
        pending.invokeOperation("delete");
        pending.answer(MessageBoxResult.Yes);
        // An offer not in PRE_APPLY is refused with a tip, and an empty selection gives a plain
        // failure tip.
        pending.select(offer("number", "OF-2", "status", APPLY_PASS));
        pending.invokeOperation("delete");
        pending.select();
        pending.invokeOperation("delete");

        assertEquals(Arrays.asList("confirm: 确认删除选中的1条Offer吗？", "confirm: 确认删除选中的1条Offer吗？",
            "error: 无“待申请Offer”的删除权限，请联系管理员。", "tip: 只有待申请的Offer可以删除。", "tip: 操作失败"), pending.getMessages());
        assertFalse(stored(id).getBoolean("isdelete"));
    }

    @Test
    void sendOpensTheNoticePageOfOneOfferOnly() {
        long appFile = Fixtures.store("tspr_appfile", "name", "李四").getLong("id");
        long id = Fixtures.offerWithLetter("OF-1", APPLY_PASS, PRE_SEND, WAIT_REPLY);
        set(id, "appfile", Fixtures.load("tspr_appfile", appFile));
        // Sending is refused for two offers at once and for a letter already sent. Only the single
        // offer with the PRE_SEND status opens the notice page, with its id and the candidate's
        // name.
        applied.select(id, Fixtures.offerWithLetter("OF-2", APPLY_PASS, PRE_SEND, WAIT_REPLY));
        assertFalse(applied.invokeOperation("send").isSuccess());
        assertNull(applied.child("tso_somk_offernoticeinfo"));
        applied.select(Fixtures.offerWithLetter("OF-3", APPLY_PASS, ALR_SEND, WAIT_REPLY));
        applied.invokeOperation("send");
        applied.select(id);
        applied.invokeOperation("send");

        FormView notice = applied.child("tso_somk_offernoticeinfo");
        assertEquals(id, (Long) notice.getFormShowParameter().getCustomParam("offerid"));
        assertEquals("发送Offer-李四", notice.getFormShowParameter().getCaption());
        assertEquals(Arrays.asList("tip: 每次只能发送一条Offer。", "tip: Offer Letter已发送，不能重复发送。"), applied.getMessages());
    }

    @Test
    void copyOpensACopyOfOneAbandonedOfferWhoseCandidateIsStillInProcessThatSavesAsANewPendingOffer() {
        long inProcess = Fixtures.store("tspr_appfile", "name", "李四", "filestatus", "1").getLong("id");
        long closed = Fixtures.store("tspr_appfile", "name", "王五", "filestatus", "2").getLong("id");
        // The copy checks run in this order: exactly one selected offer, a candidate still in
        // process, the abandoned status, and no other valid offer for the candidate. The valid
        // offer blocks the copy until it is marked deleted.
        long id = offer("number", "OF-1", "status", DISCARDED, "appfile", inProcess);
        applied.select(id, offer("number", "OF-2", "status", DISCARDED, "appfile", inProcess));
        applied.invokeOperation("copy");
        applied.select(offer("number", "OF-3", "status", DISCARDED, "appfile", closed));
        applied.invokeOperation("copy");
        long valid = offer("number", "OF-4", "status", APPLY_PASS, "appfile", inProcess);
        applied.select(valid);
        applied.invokeOperation("copy");
        applied.select(id);
        applied.invokeOperation("copy");
        assertNull(applied.child("tso_somk_offerbaseinfo"));
        set(valid, "isdelete", true);
        applied.invokeOperation("copy");

        assertEquals(Arrays.asList("tip: 只能对单个Offer进行复制。", "tip: 只能对档案状态为“流程中”的候选人进行Offer复制。",
            "tip: 只能对Offer状态为“已废弃/申请终止”的Offer进行复制。", "tip: 候选人已存在其他有效的Offer。"), applied.getMessages());
        FormView copy = applied.child("tso_somk_offerbaseinfo");
        assertEquals("OF-1", copy.getModel().getDataEntity().getString("number"));
        // The copy form holds the source's number but id 0, so saving it stores a new offer.
        assertEquals(0L, copy.getModel().getDataEntity().getLong("id"));
        copy.invokeOperation("save");
        assertEquals(Collections.singletonList("success: Offer创建成功。"), copy.getMessages());
        DynamicObject saved = stored(Fixtures.load("tspr_appfile", inProcess).getLong("offer.id"));
        // The saved copy gets a new number, the pending status and the same candidate, whose file
        // now points at it.
        assertEquals(Arrays.asList("OF000001", PRE_APPLY, inProcess), Arrays.asList(saved.getString("number"),
            saved.getLong("status.id"), saved.getLong("appfile.id")));
        // The saved copy is itself a valid offer, so copying again is refused.
        applied.invokeOperation("copy");
        assertEquals("tip: 候选人已存在其他有效的Offer。", applied.getMessages().get(4));
    }

    @Test
    void startInductionEndsAtTheLicenceTipAndStoresNothing() {
        long id = Fixtures.offerWithLetter("OF-1", APPLY_PASS, ALR_SEND, ACCEPTED);
        applied.select(id);
        // Start induction fails with only the licence tip, stores no induction row, and leaves the
        // induction status empty.
        assertFalse(applied.invokeOperation("startinduction").isSuccess());

        assertEquals(Collections.singletonList(LICENCE_TIP), applied.getMessages());
        assertTrue(DataStore.get().query("tso_inductioninfo", null, null).isEmpty());
        assertEquals("", stored(id).getString("inductionstatus"));
    }
}
