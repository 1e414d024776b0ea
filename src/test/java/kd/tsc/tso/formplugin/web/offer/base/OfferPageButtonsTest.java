/*
 * Tests three operations. getappfile opens the candidate's file form from an offer page. unsubmit
 * sends a submitted approval bill back together with its offer. edit switches the
 * tso_somk_waitofferbase page to edit status. Each test stores offers and bills through Fixtures
 * or DataStore, opens them, invokes the operation and checks messages, child forms, status and
 * stored values. Permission refusals are stored as bos_permrefusal rows before the page is opened.
 */
package kd.tsc.tso.formplugin.web.offer.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import kd.tsc.tso.Fixtures;

/** View the candidate, withdraw a submitted bill and edit an offer, from their pages. */
class OfferPageButtonsTest {

    /**
     * Offer status id under which edit succeeds, and the status unsubmit returns the offer to.
     */
    private static final long PRE_APPLY = 1010010L;
    /**
     * Offer status id under which edit is refused with the in-approval tip.
     */
    private static final long APPLYING = 1010020L;

    @BeforeEach
    void start() {
        Host.start();
    }

    /**
     * Stores go to tso_somk_offerbase, but the offer is opened in view on the waiting-offer form.
     */
    private static FormView openOffer(long offer) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tso_somk_waitofferbase");
        parameter.setPkId(offer);
        parameter.setStatus(OperationStatus.VIEW);
        return Host.open(parameter);
    }

    private static long offer(Object... fieldsAndValues) {
        return Fixtures.store("tso_somk_offerbase", fieldsAndValues).getLong("id");
    }

    @Test
    void viewCandidateOpensTheApplicationFileUnlessDeletedOrNotPermitted() {
        long appFile = Fixtures.store("tspr_appfile", "name", "李四").getLong("id");
        FormView page = openOffer(offer("number", "OF-1", "status", PRE_APPLY, "appfile", appFile));
        page.invokeOperation("getappfile");
        assertEquals(appFile, ((BillShowParameter) page.child("tsrsc_appfile_viewmabr").getFormShowParameter()).getPkId());
        // a new offer opened from the candidate's file
        page = Host.openForm("tso_somk_waitofferbase", Collections.singletonMap("appfile", appFile));
        page.invokeOperation("getappfile");
        assertEquals(appFile, ((BillShowParameter) page.child("tsrsc_appfile_viewmabr").getFormShowParameter()).getPkId());

        // The page is opened first and the record is flagged deleted afterwards, so getappfile has
        // to re-check the stored offer rather than the loaded page data.
        long deleted = offer("number", "OF-2", "status", PRE_APPLY, "appfile", appFile);
        page = openOffer(deleted);
        DynamicObject stored = Fixtures.load("tso_somk_offerbase", deleted);
        stored.set("isdelete", true);
        DataStore.get().save(stored);
        page.invokeOperation("getappfile");
        assertEquals(Collections.singletonList("tip: Offer不存在，请刷新数据。"), page.getMessages());
        assertNull(page.child("tsrsc_appfile_viewmabr"));

        // Refusing the file form's permission item gives an error naming the waiting-offer list
        // page.
        Fixtures.store("bos_permrefusal", "userid", 0L, "entity", "tsrsc_appfile_viewmabr", "permitem", "47150e89000000ac");
        page = openOffer(offer("number", "OF-3", "status", PRE_APPLY, "appfile", appFile));
        page.invokeOperation("getappfile");
        assertEquals(Collections.singletonList("error: 无“Offer管理列表-待申请”的“查看候选人”权限，请联系管理员。"), page.getMessages());
    }

    @Test
    void unsubmitReturnsASubmittedBillAndItsOfferToBeforeSubmit() {
        // Both the offer and the bill carry billstatus "B", and the bill reaches the offer through
        // its entry row.
        long offer = offer("number", "OF-1", "status", APPLYING, "billstatus", "B");
        DynamicObject bill = DataStore.get().newObject("tso_somk_offerapproveinfo");
        bill.set("billno", "BILL-1");
        bill.set("billstatus", "B");
        bill.getDynamicObjectCollection("entryentity").addNew().set("offer", Fixtures.load("tso_somk_offerbase", offer));
        DataStore.get().save(bill);
        FormView page = Host.openBill("tso_somk_offerapproveinfo", bill.getPkValue());
        // unsubmit resets both the stored and the shown bill status to "A" and moves the offer
        // back to PRE_APPLY.
        page.invokeOperation("unsubmit");

        assertEquals(Collections.singletonList("success: 撤销提交成功。"), page.getMessages());
        assertEquals("A", Fixtures.load("tso_somk_offerapproveinfo", bill.getLong("id")).getString("billstatus"));
        assertEquals(PRE_APPLY, Fixtures.load("tso_somk_offerbase", offer).getLong("status.id"));
        assertEquals("A", page.getModel().getValue("billstatus"));

        // A second unsubmit fails because the bill is no longer "B", and its tip follows the
        // earlier success message at index 1.
        assertFalse(page.invokeOperation("unsubmit").isSuccess());
        assertEquals("tip: 只有已提交的单据可以撤销提交。", page.getMessages().get(1));
    }

    @Test
    void editTurnsThePageEditableUnlessTheOfferIsDeletedInApprovalOrItsSalaryHidden() {
        FormView page = openOffer(offer("number", "OF-1", "status", PRE_APPLY));
        // In view the number field stays disabled until edit succeeds.
        assertFalse(page.isEnable("number"));
        page.invokeOperation("edit");
        assertEquals(OperationStatus.EDIT, page.getStatus());

        page = openOffer(offer("number", "OF-2", "status", APPLYING));
        page.invokeOperation("edit");
        assertEquals(OperationStatus.VIEW, page.getStatus());
        assertEquals(Collections.singletonList("tip: 审批中、已废弃或已终止的Offer不能编辑。"), page.getMessages());

        // With the salary view item refused, an offer with salarytype "2" cannot be edited.
        Fixtures.store("bos_permrefusal", "userid", 0L, "entity", "tso_somk_waitofferbase", "permitem", "viewsalary");
        page = openOffer(offer("number", "OF-3", "status", PRE_APPLY, "salarytype", "2"));
        assertFalse(page.invokeOperation("edit").isSuccess());
        assertEquals(Collections.singletonList("error: 无查看该Offer薪酬的权限，请联系管理员。"), page.getMessages());

        // An offer stored already deleted makes edit fail with the refresh tip.
        long deleted = offer("number", "OF-4", "status", PRE_APPLY, "isdelete", true);
        page = openOffer(deleted);
        assertFalse(page.invokeOperation("edit").isSuccess());
        assertEquals(Collections.singletonList("tip: Offer不存在，请刷新数据。"), page.getMessages());
    }
}
