/*
 * Tests for the induction header form, opened either as the tso_inductionheadinfo child of an
 * induction bill or on its own from the application file page. Each check reads the texts of the
 * six header labels in a fixed order and the colour metadata set on the status label.
 */
package kd.tsc.tso.formplugin.web.induction.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.control.Label;
import kd.bos.mvc.Host;
import kd.bos.mvc.form.FormView;
import kd.tsc.tso.Fixtures;

/** The header of the induction bill. */
class InductionInfoHeadPluginTest {

    /**
     * Label keys in the order texts returns them; the asserts index into that list, so reordering
     * it breaks them.
     */
    private static final List<String> LABELS = Arrays.asList("number", "applytime", "status", "applicant", "recrutyp", "busunitname");

    @BeforeEach
    void start() {
        Host.start();
    }

    private static List<String> texts(FormView header) {
        return LABELS.stream().map(key -> ((Label) header.getControl(key)).getText()).collect(Collectors.toList());
    }

    @Test
    void theHeaderShowsTheRecordAndColoursItsInductionStatus() {
        // Stores a business unit, an offer and an induction with status "2", a recruitment type
        // and an applicant, then opens the bill in view and takes its header child.
        long org = Fixtures.store("bos_org", "name", "华南公司", "parent", 100000L).getLong("id");
        long offer = Fixtures.store("tso_somk_offerbase", "number", "OF-1", "status", 1010030L).getLong("id");
        long induction = Fixtures.store("tso_inductioninfo", "number", "RZ-1", "inductionstatus", "2", "offer", offer,
            "recrutyp", 1020L, "applicant", 1000001L, "busunit", org, "applytime", new GregorianCalendar(2026, 0, 15).getTime(), "postassignmode", "1").getLong("id");
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId("tso_inductioninfo");
        bill.setPkId(induction);
        bill.setStatus(OperationStatus.VIEW);
        FormView header = Host.open(bill).child("tso_inductionheadinfo");

        // inductionstatus "2" is shown as 已入职 with foreColor #1BA854, and applytime is formatted
        // as year-month-day.
        assertEquals(Arrays.asList("RZ-1", "2026-01-15", "已入职", "张三", "社会招聘", "华南公司"), texts(header));
        assertEquals(Collections.singletonMap("foreColor", "#1BA854"), header.getControlMetadata("status"));

        // an edited induction without applicant and apply time shows the user and today, in a read-only header
        header = Host.openBill("tso_inductioninfo", Fixtures.store("tso_inductioninfo", "inductionstatus", "1").getLong("id"))
            .child("tso_inductionheadinfo");
        // Index 1 is applytime and index 3 is applicant, following LABELS.
        assertEquals(Arrays.asList(LocalDate.now().toString(), "张三", false),
            Arrays.asList(texts(header).get(1), texts(header).get(3), header.isEnable("applicant")));
    }

    @Test
    void aNewInductionFromTheApplicationFileShowsItsNumberTheUserAndWaitingStatus() {
        // These parameters stand for an open from the application file page: number and
        // busunit.name come straight from them, and status shows 待入职 in #276FF5. The apply time at
        // index 1 is not compared.
        Map<String, Object> params = new HashMap<>();
        params.put("fromPage", "appFilePage");
        params.put("number", "RZ-9");
        params.put("busunit.name", "华东公司");
        FormView header = Host.openForm("tso_inductionheadinfo", params);
        List<String> texts = texts(header);
        assertEquals(Arrays.asList("RZ-9", "待入职", "张三", "社会招聘", "华东公司"),
            Arrays.asList(texts.get(0), texts.get(2), texts.get(3), texts.get(4), texts.get(5)));
        assertEquals(Collections.singletonMap("foreColor", "#276FF5"), header.getControlMetadata("status"));
    }
}
