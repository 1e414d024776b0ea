/*
 * Drives the offer list's abandon operation from start to end and checks both the stored offers
 * and the messages shown. Each test stores offers through storeOffer, selects them on the list
 * opened in start and invokes abandon. It then either works the dialog tso_offerabandon (reason,
 * optional text, OK, confirm) or checks the refusal raised before the dialog opens. The tests tell
 * three refusal shapes apart: a single tip on the list when every failure shares one reason, the
 * bos_operationresult form with a count title and one line per offer when reasons differ, and a
 * limit tip when more rows are chosen than the stored parameter allows.
 */
package kd.tsc.tso.formplugin.web.offer.btnplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;
import kd.tsc.tso.Fixtures;

/** Abandon offers from the offer list through the dialog tso_offerabandon. */
class OfferBtnAbandonPluginTest {

    /**
     * Status ids the offers are stored with or checked against, and OTHER_REASON, the abandon
     * reason for which the dialog also demands a written description.
     */
    private static final long PRE_APPLY = 1010010L;
    private static final long APPLYING = 1010020L;
    private static final long DISCARDED = 1010040L;
    private static final long OTHER_REASON = 1030090L;

    /**
     * Opened anew before each test, and every test selects its rows and invokes its operation on
     * it.
     */
    private ListView list;

    @BeforeEach
    void start() {
        Host.start();
        list = Host.openList("tso_offerlist");
    }

    @Test
    void abandonsTheSelectedOffersWithTheReason() {
        long first = storeOffer("OF-1", PRE_APPLY);
        long second = storeOffer("OF-2", PRE_APPLY);
        // Both rows are selected, which is why the confirm message counts 2 offers.
        list.select(first, second);
        list.invokeOperation("abandon");
        FormView dialog = list.child("tso_offerabandon");
        // No abandondesc is typed here, yet the test expects the stored description to be the text
        // 岗位取消 for this reason id.
        dialog.getModel().setValue("abandonreason", 1030020L);
        dialog.click("btn_ok");
        assertEquals(Collections.singletonList("confirm: 确认废弃选中的2条Offer吗？"), dialog.getMessages());
        // Nothing is abandoned until Yes; clicking OK alone only raises the confirm.
        dialog.answer(MessageBoxResult.Yes);

        assertTrue(dialog.isClosed());
        assertEquals(Collections.singletonList("success: 废弃成功。"), list.getMessages());
        // Every selected offer must end DISCARDED and carry the same description.
        for (long id : new long[]{first, second}) {
            DynamicObject offer = DataStore.get().load("tso_somk_offerbase", id);
            assertEquals(DISCARDED, offer.getLong("status.id"));
            assertEquals("岗位取消", offer.getString("abandondesc"));
        }
    }

    @Test
    void failuresWithOneReasonGiveItsTipAndMixedReasonsTheResultForm() {
        // Both offers are already DISCARDED and fail for one shared reason, so the list shows that
        // single tip and no dialog opens.
        list.select(storeOffer("OF-1", DISCARDED), storeOffer("OF-2", DISCARDED));
        assertFalse(list.invokeOperation("abandon").isSuccess());
        assertEquals(Collections.singletonList("tip: Offer已废弃，不能重复废弃。"), list.getMessages());
        assertNull(list.child("tso_offerabandon"));

        // Mixed statuses fail for different reasons, so the results go to bos_operationresult: its
        // title counts 2 rows, 0 passed and 2 failed, and each line is the offer number, a colon
        // and that offer's message.
        list.select(storeOffer("OF-3", DISCARDED), storeOffer("OF-4", APPLYING));
        assertFalse(list.invokeOperation("abandon").isSuccess());
        FormView result = list.child("bos_operationresult");
        assertEquals("共2条数据，成功0条，失败2条。", result.getFormShowParameter().getCustomParam("title"));
        assertEquals(Arrays.asList("OF-3:Offer已废弃，不能重复废弃。", "OF-4:Offer审批中，不能废弃。"),
            result.getFormShowParameter().getCustomParam("lines"));
        assertNull(list.child("tso_offerabandon"));
    }

    @Test
    void aPartPassAbandonsThePassedOffersAndListsTheFailedOnes() {
        long passed = storeOffer("OF-1", PRE_APPLY);
        long failed = storeOffer("OF-2", APPLYING);
        list.select(passed, failed);
        list.invokeOperation("abandon");
        FormView dialog = list.child("tso_offerabandon");
        dialog.getModel().setValue("abandonreason", OTHER_REASON);
        // The description is typed with a space at each end, and the stored value is expected
        // without them.
        dialog.getModel().setValue("abandondesc", " 另有安排 ");
        dialog.click("btn_ok");
        dialog.answer(MessageBoxResult.Yes);

        // Only the passing offer changes, while the APPLYING one keeps its status. No success
        // message goes to the list, and the result form reports 1 of 2 passed instead.
        assertEquals(DISCARDED, DataStore.get().load("tso_somk_offerbase", passed).getLong("status.id"));
        assertEquals("另有安排", DataStore.get().load("tso_somk_offerbase", passed).getString("abandondesc"));
        assertEquals(APPLYING, DataStore.get().load("tso_somk_offerbase", failed).getLong("status.id"));
        assertTrue(list.getMessages().isEmpty());
        assertEquals("共2条数据，成功1条，失败1条。",
            list.child("bos_operationresult").getFormShowParameter().getCustomParam("title"));
    }

    @Test
    void moreRowsThanTheLimitrowParameterAreRefused() {
        // The bos_appparam row with id 1 holds the row limit, and setting it to 1 makes this
        // two-row selection exceed it.
        DynamicObject limit = DataStore.get().load("bos_appparam", 1L);
        limit.set("value", 1);
        DataStore.get().save(limit);
        list.select(storeOffer("OF-1", PRE_APPLY), storeOffer("OF-2", PRE_APPLY));
        assertFalse(list.invokeOperation("abandon").isSuccess());
        assertEquals(Collections.singletonList("tip: 最多可选择1条数据执行。"), list.getMessages());
        assertNull(list.child("tso_offerabandon"));
    }

    @Test
    void theDialogNeedsAReasonAndTextForTheOtherReason() {
        long id = storeOffer("OF-1", PRE_APPLY);
        list.select(id);
        list.invokeOperation("abandon");
        FormView dialog = list.child("tso_offerabandon");
        // The first OK has no reason and gives the first tip. The second has OTHER_REASON but no
        // text and gives the second tip, and neither closes the dialog or changes the offer.
        dialog.click("btn_ok");
        dialog.getModel().setValue("abandonreason", OTHER_REASON);
        dialog.click("btn_ok");

        assertEquals(Arrays.asList("tip: 请选择废弃原因。", "tip: 废弃原因为“其他”时，请填写废弃说明。"), dialog.getMessages());
        assertFalse(dialog.isClosed());
        assertEquals(PRE_APPLY, DataStore.get().load("tso_somk_offerbase", id).getLong("status.id"));
    }

    /**
     * Stores a bare offer with only a number and a status and returns its id.
     */
    private static long storeOffer(String number, long statusId) {
        return Fixtures.store("tso_somk_offerbase", "number", number, "status", statusId).getLong("id");
    }
}
