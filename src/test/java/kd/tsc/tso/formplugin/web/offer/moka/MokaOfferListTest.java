/*
 * Tests drive the offer list of source-system offers and the tab page that holds its pending and
 * applied lists through Host. Each test starts Host, stores offer rows with offer(), opens a list
 * or form, and then asserts on rows, computed cells, hyperlink targets and child views. ids()
 * reads the row ids in display order, so every order assertion compares whole sequences. The first
 * test depends on the order rows are stored in and on which user is current while each one is
 * stored.
 */
package kd.tsc.tso.formplugin.web.offer.moka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.container.Tab;
import kd.bos.list.BillList;
import kd.bos.mvc.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;
import kd.tsc.tso.Fixtures;

/** The list of offers from source systems and the tab page that embeds its two lists. */
class MokaOfferListTest {

    /**
     * Status ids stored in the offer's "status" field; APPLY_PASS marks an approved offer and
     * DISCARDED one that was abandoned.
     */
    private static final long PRE_APPLY = 1010010L;
    private static final long APPLY_PASS = 1010030L;
    private static final long DISCARDED = 1010040L;

    /**
     * Runs before every test, so each test begins with a freshly started host before it stores its
     * own fixtures.
     */
    @BeforeEach
    void start() {
        Host.start();
    }

    private static long offer(Object... fieldsAndValues) {
        return Fixtures.store("tso_somk_offerbase", fieldsAndValues).getLong("id");
    }

    private static List<Long> ids(ListView list) {
        return list.getRows().stream().map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    @Test
    void listsSourceSystemOffersNewestFirstWithComputedColumnsAndTheMineRange() {
        // Stored while the preset user is current. OF-3 (tpsys KD) and OF-4 (isdelete true) are
        // stored only to show that the list leaves them out.
        long mine = offer("number", "OF-1", "tpsys", "MOKA", "status", DISCARDED, "abandondesc", "岗位取消", "candidateworkage", 3);
        offer("number", "OF-3", "tpsys", "KD", "status", PRE_APPLY);
        offer("number", "OF-4", "tpsys", "MOKA", "status", PRE_APPLY, "isdelete", true);
        RequestContext.get().setCurrUserId(Fixtures.store("bos_user", "number", "lisi").getLong("id"));
        long newer = offer("number", "OF-2", "tpsys", "MOKA", "status", PRE_APPLY);
        RequestContext.get().setCurrUserId(RequestContext.PRESET_USER_ID);

        ListView list = Host.openList("tso_somk_waitofferbaselist");
        // Newer comes first, and the KD and deleted offers are absent.
        assertEquals(Arrays.asList(newer, mine), ids(list));
        assertEquals("岗位取消", list.getCell(mine, "lastedreason"));
        assertEquals("3年", list.getCell(mine, "workage"));
        // Style index 1 belongs to the discarded offer, which sits on row 1 because newer fills
        // row 0; its status.name cell is greyed.
        CellStyle discarded = ((BillList) list.getControl("billlistap")).getCellStyles().get(1);
        assertEquals(Arrays.asList(1, "status.name", "#999999"),
            Arrays.asList(discarded.getRow(), discarded.getFieldKey(), discarded.getForeColor()));

        // Range "0" keeps only offers of the current user. Saving mine again makes it the latest
        // modified, so once the filter is cleared it moves ahead of newer: the order follows
        // modification, not creation.
        list.setFilterValue("datarange", "0");
        assertEquals(Collections.singletonList(mine), ids(list));
        DataStore.get().save(Fixtures.load("tso_somk_offerbase", mine));
        list.setFilterValue("datarange", null);
        assertEquals(Arrays.asList(mine, newer), ids(list));
    }

    @Test
    void auditNumberLinksOpenTheirBillsAndRowsOpenReadOnly() {
        // The applicant name reaches the letter bill's caption through offerletter → appfile.
        long appFile = Fixtures.store("tspr_appfile", "name", "李四").getLong("id");
        long bill = Fixtures.store("tso_somk_offerapproveinfo", "billno", "SQ-1").getLong("id");
        Fixtures.store("tso_changeletterbill", "billno", "CL-1", "changelettervalid", Fixtures.store("tso_changelettervalid")
            .getLong("id"), "offerletter", Fixtures.store("tso_offerletter", "appfile", appFile).getLong("id"));
        long id = offer("number", "OF-1", "tpsys", "MOKA", "status", APPLY_PASS, "offerauditno", "SQ-1", "letterauditno", "CL-1");
        DynamicObject stored = Fixtures.load("tso_somk_offerapproveinfo", bill);
        // Linking the approval bill's entry to the offer lets the offerauditno hyperlink find bill
        // SQ-1 by its offer.
        stored.getDynamicObjectCollection("entryentity").addNew().set("offer", Fixtures.load("tso_somk_offerbase", id));
        DataStore.get().save(stored);
        ListView list = Host.openList("tso_somk_offerbaseinfolist");

        list.clickHyperLink(id, "offerauditno");
        FormView approval = list.child("tso_somk_offerapproveinfo");
        assertEquals(bill, ((BillShowParameter) approval.getFormShowParameter()).getPkId());
        // Data returned to the list before closing comes back to it as a success message.
        approval.returnDataToParent("撤销提交成功。");
        approval.close();
        assertEquals(Collections.singletonList("success: 撤销提交成功。"), list.getMessages());

        list.clickHyperLink(id, "letterauditno");
        assertEquals("Offer Letter有效期变更申请单李四。", list.child("tso_changeletterbill").getFormShowParameter().getCaption());

        // Rows of this list always open read-only.
        list.openRow(id);
        assertEquals(OperationStatus.VIEW, list.child("tso_somk_offerbaseinfo").getStatus());
    }

    @Test
    void tabPageShowsPendingAndAppliedOffersApartAndClosesWithItsList() {
        // A blank audit number counts as not yet applied. The pending list takes fresh offers and
        // those whose bill status is F. The applied list takes B and C, even though submitted
        // still carries PRE_APPLY.
        long fresh = offer("number", "OF-1", "status", PRE_APPLY, "offerauditno", " ");
        long billAbandoned = offer("number", "OF-2", "status", PRE_APPLY, "offerauditno", "SQ-2", "billstatus", "F");
        long submitted = offer("number", "OF-3", "status", PRE_APPLY, "offerauditno", "SQ-3", "billstatus", "B");
        long passed = offer("number", "OF-4", "status", APPLY_PASS, "offerauditno", "SQ-4", "billstatus", "C");
        FormView page = Host.openForm("tso_somk_offerlist", Collections.emptyMap());

        ListView pending = (ListView) page.child("tso_somk_waitofferbaselist");
        assertEquals(Arrays.asList(billAbandoned, fresh), ids(pending));
        page.<Tab>getControl("tabap").selectTab("hasapply");
        ListView applied = (ListView) page.child("tso_somk_offerbaseinfolist");
        assertEquals(Arrays.asList(passed, submitted), ids(applied));
        // Selecting the tab again builds a new pending list view instead of reusing the first one.
        page.<Tab>getControl("tabap").selectTab("pendingapply");
        assertTrue(page.child("tso_somk_waitofferbaselist") != pending);

        // Closing the embedded applied list also closes the page that hosts it.
        applied.close();
        assertTrue(page.isClosed());
    }
}
