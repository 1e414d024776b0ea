/*
 * Opens the card form tso_offerinfocard for one stored candidate. It checks how the rows show,
 * expand and collapse, which page each bar button opens, and when edit and submit are refused.
 * start stores the candidate. offer stores offers tied to that candidate with applicant ME and one
 * extra field chosen by the test. openCards passes the candidate's id as the appfile parameter.
 * The current user set through RequestContext decides who may edit, so one test switches it away
 * and back.
 */
package kd.tsc.tso.formplugin.web.offer.cardinfo;

import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.mvc.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.tsc.tso.Fixtures;

/** The card list of one candidate's offers, tso_offerinfocard, and submit from a card. */
class OfferInfoCardTest {

    private static final String OFFER = "tso_somk_offerbase";
    private static final long PRE_APPLY = 1010010L;
    private static final long APPLYING = 1010020L;
    /**
     * The applicant id of every stored offer. Restoring it as the current user lets the edit
     * checks pass the permission step.
     */
    private static final long ME = 1000001L;

    private long appFile;

    @BeforeEach
    void start() {
        Host.start();
        appFile = Fixtures.store("tspr_appfile", "name", "李四").getLong("id");
    }

    /**
     * The last two arguments set one more field: a template, a phone, or isdelete false when
     * nothing else is needed.
     */
    private long offer(String number, long status, String field, Object value) {
        return Fixtures.store(OFFER, "number", number, "status", status, "appfile", appFile, "applicant", ME,
            "candidatename", "李四", "salarytype", "1", "pemploymenttime", new Date(), field, value).getLong("id");
    }

    private FormView openCards() {
        return Host.openForm("tso_offerinfocard", Collections.singletonMap("appfile", appFile));
    }

    @Test
    void cardsExpandShowTheOfferAndPreviewItsLetter() {
        long template = Fixtures.store("tsrbd_offertemplate", "content_tag", "${candidatename}，欢迎加入。").getLong("id");
        long pending = offer("OF-1", PRE_APPLY, "template", template);
        offer("OF-2", APPLYING, "isdelete", false);
        FormView cards = openCards();
        CardEntry entry = cards.getControl("offer_entity");
        assertEquals(OperationStatus.EDIT, cards.getStatus());
        // OF-2 was stored after OF-1 and is row 0.
        assertEquals("OF-2", cards.getModel().getValue("number", 0));
        // Row 0 starts expanded, with no down button, and row 1 starts collapsed.
        assertFalse(entry.isChildVisible(0, "btn_down"));
        assertTrue(entry.isChildVisible(1, "btn_down"));

        // btn_down on the selected row 1 expands it and hides its down button, and btn_super then
        // hides that row's offer_card.
        entry.clickRow(1);
        cards.click("btn_down");
        assertFalse(entry.isChildVisible(1, "btn_down"));
        cards.click("btn_super");
        assertFalse(entry.isChildVisible(1, "offer_card"));

        // btn_view opens the offer of the selected row 1, the pending one, in VIEW.
        cards.click("btn_view");
        FormView page = cards.child("tso_somk_waitofferbase");
        assertEquals(Arrays.asList(pending, OperationStatus.VIEW), Arrays.asList(page.getModel().getDataEntity().getLong("id"), page.getStatus()));
        // The letter preview replaces ${candidatename} in the template's content_tag with the
        // offer's candidate name.
        cards.click("bar_offerletter");
        assertEquals("李四，欢迎加入。", cards.child("tso_offerletter_preview").getFormShowParameter().getCustomParam("content"));
    }

    @Test
    void editTakesTheLockUnlessAnotherUserHoldsItTheOfferIsNotHisOrItsBillIsInApproval() {
        // There are three offers: a pending one, one in status 1010030, and an APPLYING one
        // referenced by an approval bill with billstatus B.
        long pending = offer("OF-1", PRE_APPLY, "isdelete", false);
        long other = offer("OF-2", 1010030L, "isdelete", false);
        long applying = offer("OF-3", APPLYING, "isdelete", false);
        DynamicObject bill = Fixtures.store("tso_somk_offerapproveinfo", "billno", "OA-1", "billstatus", "B");
        bill.getDynamicObjectCollection("entryentity").addNew().set("offer", Fixtures.load(OFFER, applying));
        DataStore.get().save(bill);
        FormView cards = openCards();
        CardEntry entry = cards.getControl("offer_entity");
        // Row 2 holds the first stored, pending offer, so modify opens it in EDIT and takes the
        // edit lock that later blocks the other user.
        entry.clickRow(2);
        cards.click("bar_modify");
        FormView page = cards.child("tso_somk_waitofferbase");
        assertEquals(Arrays.asList(pending, OperationStatus.EDIT), Arrays.asList(page.getModel().getDataEntity().getLong("id"), page.getStatus()));

        // As a new user, modify on the locked row names the lock holder. On row 1, which nobody
        // has locked, the no-permission tip appears instead.
        RequestContext.get().setCurrUserId(Fixtures.store("bos_user", "name", "王五").getLong("id"));
        cards.click("bar_modify");
        entry.clickRow(1);
        cards.click("bar_modify");
        assertEquals(Arrays.asList("tip: 该Offer正在被张三编辑，请稍后再试。", "tip: 当前用户没有编辑权限。"), cards.getMessages());

        // Back as ME, row 0 holds the applying offer whose bill is in flow, so modify is refused
        // with that bill's number as the third message.
        RequestContext.get().setCurrUserId(ME);
        entry.clickRow(0);
        cards.click("bar_modify");
        assertEquals("tip: Offer审批单OA-1正在流转中，您现在不能如此操作。", cards.getMessages().get(2));
        // The refused attempts leave no tso_offereditmutex row for either refused offer.
        assertTrue(DataStore.get().query("tso_offereditmutex", new QFilter("offer", "in", Arrays.asList(other, applying)).toArray(), null).isEmpty());
    }

    @Test
    void submitFromACardChecksTheOfferThenSendsItToApproval() {
        // The phone 12a fails the format check when submit is clicked, before any submit page
        // opens.
        long offer = offer("OF-1", PRE_APPLY, "candidatephone", "12a");
        FormView cards = openCards();
        cards.<CardEntry>getControl("offer_entity").clickRow(0);
        cards.click("bar_submit");
        assertEquals(singletonList("tip: 候选人手机号格式不正确。"), cards.getMessages());

        DynamicObject stored = Fixtures.load(OFFER, offer);
        stored.set("candidatephone", "13800000000");
        DataStore.get().save(stored);
        // With a valid phone, submit opens tso_sost_offersubmitpage, and its ok completes the
        // submit.
        cards.click("bar_submit");
        cards.child("tso_sost_offersubmitpage").click("ok");
        assertEquals("success: 提交成功。", cards.getMessages().get(1));
        stored = Fixtures.load(OFFER, offer);
        // Submit moves the offer to APPLYING, gives it the approval number OA000001, creates a
        // bill in status B and starts a workflow instance in state running.
        assertEquals(Arrays.asList(APPLYING, "OA000001", "B"), Arrays.asList(stored.getLong("status.id"), stored.getString("offerauditno"),
            DataStore.get().query("tso_somk_offerapproveinfo", null, null).get(0).getString("billstatus")));
        assertEquals("running", DataStore.get().query("wf_procinst", null, null).get(0).getString("state"));
    }
}
