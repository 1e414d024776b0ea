/*
 * Checks the offer list's letter columns and the four letter operations delaysend, delayedreply,
 * replacereply and send, each through its own dialog or page. Offers with a letter come from
 * Fixtures.offerWithLetter, which takes the offer status, the letter status and the reply status
 * in the order the list columns show them. setLetter changes one letter field and saves it. Most
 * tests call it before the list operation, but one calls it while a dialog is already open. Each
 * test reads the letter back through Fixtures.letterOf to see what the dialog stored.
 */
package kd.tsc.tso.formplugin.web.offer.btnplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.mvc.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tso.Fixtures;

/** The offer list's columns, its letter buttons and their dialogs. */
class OfferLetterButtonsTest {

    /**
     * APPLY_PASS is an offer status, PRE_SEND and SENT are letter statuses, and WAIT_REPLY and
     * OUT_TIME are reply statuses, passed to offerWithLetter in that order.
     */
    private static final long APPLY_PASS = 1010030L;
    private static final long PRE_SEND = 1020020L;
    private static final long SENT = 1020030L;
    private static final long WAIT_REPLY = 1040010L;
    private static final long OUT_TIME = 1040040L;

    private ListView list;

    @BeforeEach
    void start() {
        Host.start();
        list = Host.openList("tso_offerlist");
    }

    @Test
    void delaySendStoresTheNewLastSendTimeAndReason() {
        long offer = Fixtures.offerWithLetter("OF-1", APPLY_PASS, PRE_SEND, WAIT_REPLY);
        // The letter's current last send time is three days ahead. The dialog shows it as
        // olastsendtime, and the new time's earliest allowed date lies after it.
        Date old = HRDateTimeUtils.addDays(3, new Date());
        setLetter(offer, "lastsendtime", old);
        list.select(offer);
        list.invokeOperation("delaysend");
        FormView dialog = list.child("tso_offerdelaysend");
        assertEquals(old, dialog.getModel().getValue("olastsendtime"));
        assertTrue(((DateTimeEdit) dialog.getControl("lastsendtime")).getMinDate().after(old));
        // OK before any reason is typed raises the missing-reason tip and leaves the dialog open
        // for the second attempt.
        dialog.click("btn_ok");
        assertEquals(Collections.singletonList("tip: 请填写延迟发送原因。"), dialog.getMessages());

        Date later = HRDateTimeUtils.addDays(10, new Date());
        dialog.setValue("lastsendtime", later);
        // The reason is typed as delaydesc with spaces around it, and it is stored trimmed in the
        // letter field delaysenddesc.
        dialog.setValue("delaydesc", " 候选人出差 ");
        dialog.click("btn_ok");
        assertTrue(dialog.isClosed());
        assertEquals(Collections.singletonList("success: 延迟发送成功。"), list.getMessages());
        assertEquals(later, Fixtures.letterOf(offer).getDate("lastsendtime"));
        assertEquals("候选人出差", Fixtures.letterOf(offer).getString("delaysenddesc"));
    }

    @Test
    void delayedReplyTakesOneOfferAndAConfirmedNewDeadline() {
        long offer = Fixtures.offerWithLetter("OF-1", APPLY_PASS, SENT, OUT_TIME);
        // The deadline is two days past and the reply status is OUT_TIME. A timed-out letter can
        // still be delayed, and its reply status returns to WAIT_REPLY afterwards.
        setLetter(offer, "lastreplytime", HRDateTimeUtils.addDays(-2, new Date()));
        // With two offers selected the operation is refused before any dialog, because only one
        // offer may be delayed at a time.
        list.select(offer, Fixtures.offerWithLetter("OF-2", APPLY_PASS, SENT, WAIT_REPLY));
        assertFalse(list.invokeOperation("delayedreply").isSuccess());
        assertEquals(Collections.singletonList("tip: 每次只能对一条Offer延期回复。"), list.getMessages());

        list.select(offer);
        list.invokeOperation("delayedreply");
        FormView dialog = list.child("tso_delayedreply");
        DateTimeEdit newTime = dialog.getControl("newlastreplytime");
        // The new deadline's range starts after now and ends beyond 29 days from now, so 5 days
        // ahead lies inside it.
        assertTrue(newTime.getMinDate().after(new Date()));
        assertTrue(newTime.getMaxDate().after(HRDateTimeUtils.addDays(29, new Date())));
        Date deadline = HRDateTimeUtils.addDays(5, new Date());
        dialog.setValue("newlastreplytime", deadline);
        dialog.setValue("delayreplaydesc", "候选人请求");
        dialog.click("btn_ok");
        // After Yes the list holds two messages, the earlier one-offer tip and then the success
        // message, which is why get(1) is read.
        dialog.answer(MessageBoxResult.Yes);

        assertEquals("success: 延期回复成功。", list.getMessages().get(1));
        DynamicObject letter = Fixtures.letterOf(offer);
        assertEquals(deadline, letter.getDate("lastreplytime"));
        assertEquals(WAIT_REPLY, letter.getLong("replystatus.id"));
    }

    @Test
    void aTimedOutLetterThatTurnedInvalidIsNotDelayed() {
        long offer = Fixtures.offerWithLetter("OF-1", APPLY_PASS, SENT, OUT_TIME);
        // The deadline is now with reply OUT_TIME. The letter's datastatus is switched to another
        // record only after the dialog opened. OK then gives an error and keeps the dialog open,
        // so the check on OK reads the letter as stored at that moment.
        setLetter(offer, "lastreplytime", new Date());
        list.select(offer);
        list.invokeOperation("delayedreply");
        FormView dialog = list.child("tso_delayedreply");
        setLetter(offer, "datastatus", DataStore.get().load("tso_offerletterdatastatus", 1050020L));
        dialog.click("btn_ok");

        assertEquals(Collections.singletonList("error: Offer Letter已超时且已失效，不能延期回复。"), dialog.getMessages());
        assertFalse(dialog.isClosed());
    }

    @Test
    void replaceReplyRecordsAnAcceptAndAConfirmedRejectWithItsReason() {
        long accepted = Fixtures.offerWithLetter("OF-1", APPLY_PASS, SENT, WAIT_REPLY);
        list.select(accepted);
        list.invokeOperation("replacereply");
        FormView dialog = list.child("tso_somk_replacereply");
        // replyresult 1 with a real reply date closes the dialog without a confirm and sets the
        // reply status to 1040020.
        dialog.setValue("replyresult", "1");
        dialog.setValue("realreplydate", new Date());
        dialog.click("btn_ok");
        assertTrue(dialog.isClosed());
        assertEquals(1040020L, Fixtures.letterOf(accepted).getLong("replystatus.id"));

        long rejected = Fixtures.offerWithLetter("OF-2", APPLY_PASS, SENT, WAIT_REPLY);
        list.select(rejected);
        list.invokeOperation("replacereply");
        dialog = list.child("tso_somk_replacereply");
        // replyresult 2 needs a reject reason before OK goes on, and it then asks for
        // confirmation, which is the second dialog message.
        dialog.setValue("replyresult", "2");
        dialog.click("btn_ok");
        assertEquals(Collections.singletonList("tip: 请填写拒绝原因。"), dialog.getMessages());
        dialog.setValue("rejectreason", 1060020L);
        dialog.click("btn_ok");
        assertEquals("confirm: 确认代候选人拒绝选中的1条Offer吗？", dialog.getMessages().get(1));
        dialog.answer(MessageBoxResult.Yes);

        DynamicObject letter = Fixtures.letterOf(rejected);
        // The reject sets the reply status to 1040030 and stores the chosen reason in
        // rejectreason.
        assertEquals(1040030L, letter.getLong("replystatus.id"));
        assertEquals(1060020L, letter.getLong("rejectreason.id"));
        // Each completed reply, the accept and the reject, adds one success message to the list.
        assertEquals(Arrays.asList("success: 代回复成功。", "success: 代回复成功。"), list.getMessages());
    }

    @Test
    void replaceReplyRefusesLettersNotWaitingForAReply() {
        // The letter is still PRE_SEND, so the operation is refused on the list with a tip and no
        // dialog opens.
        list.select(Fixtures.offerWithLetter("OF-1", APPLY_PASS, PRE_SEND, WAIT_REPLY));
        list.invokeOperation("replacereply");
        assertEquals(Collections.singletonList("tip: 只有已发送且待回复的Offer Letter可以代候选人回复。"), list.getMessages());
        assertNull(list.child("tso_somk_replacereply"));
    }

    @Test
    void theListShowsTheOfferAndSendOpensTheNoticePageForTheCandidateAndRefreshesOnClose() {
        // The offer is linked to a stored candidate and given the candidate's name, then the list
        // is refreshed so the columns show the saved values.
        long appFile = Fixtures.store("tspr_appfile", "name", "李四").getLong("id");
        long offer = Fixtures.offerWithLetter("OF-1", APPLY_PASS, PRE_SEND, WAIT_REPLY);
        DynamicObject stored = Fixtures.load("tso_somk_offerbase", offer);
        stored.set("appfile", Fixtures.load("tspr_appfile", appFile));
        stored.set("candidatename", "李四");
        DataStore.get().save(stored);
        list.refresh();
        // The columns are compared in order: number, candidate name, offer status name, letter
        // status name and reply status name.
        assertEquals(Arrays.asList("OF-1", "李四", "申请通过", "待发送", "待回复"), Stream.of("number", "candidatename",
            "status.name", "offerletter.letterstatus.name", "offerletter.replystatus.name")
            .map(key -> list.getCell(offer, key).toString()).collect(Collectors.toList()));
        list.select(offer);
        list.invokeOperation("send");
        // Send opens the notice page. Its caption joins a fixed prefix with the candidate name,
        // and it receives the offer id as the custom parameter offerid.
        FormView notice = list.child("tso_sost_offernoticeinfo");
        assertEquals("发送Offer-李四", notice.getFormShowParameter().getCaption());
        assertEquals(offer, (long) notice.getFormShowParameter().getCustomParam("offerid"));

        // This offer is stored while the notice page is open, so it appears in the list only
        // because closing the page refreshes it.
        long added = Fixtures.offerWithLetter("OF-2", 1010010L, PRE_SEND, WAIT_REPLY);
        notice.close();
        assertTrue(list.getRows().stream().anyMatch(row -> row.getLong("id") == added));

        list.select(added);
        // The added offer's status 1010010 is not APPLY_PASS, so send is refused with a tip.
        list.invokeOperation("send");
        assertEquals(Collections.singletonList("tip: 只有审批通过的Offer可以发送。"), list.getMessages());
    }

    /**
     * Loads the offer's letter, sets one field and saves it straight to the store, without going
     * through any list or dialog.
     */
    private static void setLetter(long offer, String field, Object value) {
        DynamicObject letter = Fixtures.letterOf(offer);
        letter.set(field, value);
        DataStore.get().save(letter);
    }
}
