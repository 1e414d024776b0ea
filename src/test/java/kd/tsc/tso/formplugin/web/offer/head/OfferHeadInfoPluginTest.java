/*
 * Checks the header subforms of the offer page, the approval bill and the notice page, reading the
 * same five labels from each through texts. start stores a candidate, a business unit under parent
 * 100000 and one offer with a fixed status, applicant, recrutyp and unit. The header tests compare
 * against those stored values. In two headers a click on the candidate link opens the candidate
 * view with the candidate's id.
 */
package kd.tsc.tso.formplugin.web.offer.head;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.mvc.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;
import kd.tsc.tso.Fixtures;

/** The headers of the offer page, the approval bill and the notice page. */
class OfferHeadInfoPluginTest {

    /**
     * The label keys in the order texts returns them: number, status, applicant, recrutyp and
     * business unit.
     */
    private static final List<String> LABELS = Arrays.asList("number", "status", "applicant", "recrutyp", "busunitname");

    private long appFile;
    private long offer;

    @BeforeEach
    void start() {
        Host.start();
        appFile = Fixtures.store("tspr_appfile", "name", "李四").getLong("id");
        long org = Fixtures.store("bos_org", "name", "华南公司", "parent", 100000L).getLong("id");
        offer = Fixtures.store("tso_somk_offerbase", "number", "OF-9", "status", 1010030L, "applytime", new Date(0),
            "applicant", 1000001L, "recrutyp", 1020L, "busunit", org, "appfile", appFile).getLong("id");
    }

    /**
     * Reads each label in LABELS from the header's controls and casts it to Label, so a control of
     * another type fails the test.
     */
    private static List<String> texts(FormView header) {
        return LABELS.stream().map(key -> ((Label) header.getControl(key)).getText()).collect(Collectors.toList());
    }

    @Test
    void theOfferPageHeaderShowsTheStoredOfferAndOpensItsCandidate() {
        // The applicant id 1000001 and recrutyp 1020 show as names, not ids.
        FormView header = Host.openBill("tso_somk_waitofferbase", offer).child("tso_offerheadinfo");
        assertEquals(Arrays.asList("OF-9", "申请通过", "张三", "社会招聘", "华南公司"), texts(header));
        header.click("appfilevector");
        assertEquals(appFile, ((BillShowParameter) header.child("tsrsc_appfile_viewmabr").getFormShowParameter()).getPkId());

        // Once the candidate is flagged isdelete, the same click gives a tip instead of opening
        // the view.
        DynamicObject candidate = Fixtures.load("tspr_appfile", appFile);
        candidate.set("isdelete", true);
        DataStore.get().save(candidate);
        header.click("appfilevector");
        assertEquals(Collections.singletonList("tip: 候选人已被删除，请刷新数据。"), header.getMessages());
    }

    @Test
    void aNewOfferFromTheApplicationFileShowsTheNextNumberAndTheUser() {
        // A new offer page opened with fromPage appFilePage and only the unit name as a parameter.
        // The header shows the first generated number, the initial status and a recrutyp name,
        // although no such values were passed.
        Map<String, Object> params = new HashMap<>();
        params.put("fromPage", "appFilePage");
        params.put("busunit.name", "华东公司");
        BillShowParameter page = new BillShowParameter();
        page.setFormId("tso_somk_waitofferbase");
        page.setCustomParams(params);
        FormView header = Host.open(page).child("tso_offerheadinfo");
        assertEquals(Arrays.asList("OF000001", "待申请", "张三", "社会招聘", "华东公司"), texts(header));
        // No offer value, since nothing was stored for this page.
        assertNull(header.getModel().getValue("offer"));
    }

    @Test
    void theBillAndNoticeHeadersShowTheBillNumberAndTheOffer() {
        // The bill header shows the bill number in the first label and takes the rest from the
        // offer on its entry row.
        DynamicObject bill = DataStore.get().newObject("tso_somk_offerapproveinfo");
        bill.set("billno", "BILL-7");
        bill.getDynamicObjectCollection("entryentity").addNew().set("offer", Fixtures.load("tso_somk_offerbase", offer));
        DataStore.get().save(bill);
        FormView billHeader = Host.openBill("tso_somk_offerapproveinfo", bill.getPkValue()).child("tso_offerbillheadinfo");
        assertEquals(Arrays.asList("BILL-7", "申请通过", "张三", "社会招聘", "华南公司"), texts(billHeader));

        DynamicObject stored = Fixtures.load("tso_somk_offerbase", offer);
        // With a letter in status 1020020, send opens the notice page, whose header repeats the
        // offer's labels.
        stored.set("offerletter", Fixtures.store("tso_offerletter", "letterstatus", 1020020L));
        DataStore.get().save(stored);
        ListView list = Host.openList("tso_offerlist");
        list.select(offer);
        list.invokeOperation("send");
        FormView noticeHeader = list.child("tso_sost_offernoticeinfo").child("tso_offernoticeheadinfo");
        assertEquals(Arrays.asList("OF-9", "申请通过", "张三", "社会招聘", "华南公司"), texts(noticeHeader));
        // In the notice header the candidate link is the name control rather than appfilevector.
        noticeHeader.click("name");
        assertEquals(appFile, ((BillShowParameter) noticeHeader.child("tsrsc_appfile_viewmabr").getFormShowParameter()).getPkId());
    }
}
