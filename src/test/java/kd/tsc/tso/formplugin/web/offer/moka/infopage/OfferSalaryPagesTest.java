/*
 * Tests check which salary sections of the offer bill page are visible, and the salary page that
 * an offer card opens. offer() stores a pending offer with a given salary type and period-term
 * flag. shown() and params() reduce a page to visible section keys and to the embedded salary
 * page's target container and parameters. Permission refusals stored in bos_permrefusal are
 * expected to produce NO_PERMISSION and hide or withhold the salary page.
 */
package kd.tsc.tso.formplugin.web.offer.moka.infopage;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Collections;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.mvc.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.tsc.tso.Fixtures;

/** The salary section of the offer page, and "salaryitems" on an offer card with its salary page. */
class OfferSalaryPagesTest {

    private static final String NO_PERMISSION = "error: 无查看该Offer薪酬的权限，请联系管理员。";
    /**
     * Section keys in the order that shown() reports them.
     */
    private static final String[] SECTIONS = {"salaryinfo", "regsalaryinfo", "welfareinfo", "prpesalaryinfo", "pperiodterm"};

    private long appFile;

    @BeforeEach
    void start() {
        Host.start();
        appFile = Fixtures.store("tspr_appfile", "name", "李四").getLong("id");
    }

    /**
     * ishaveperiodterm "1" or "0" controls whether the period-term sections show.
     */
    private long offer(String salaryType, String periodTerm) {
        return Fixtures.store("tso_somk_offerbase", "number", "OF-1", "status", 1010010L, "appfile", appFile, "applicant", 1000001L,
            "salarytype", salaryType, "ishaveperiodterm", periodTerm).getLong("id");
    }

    private static Object shown(FormView page) {
        return Stream.of(SECTIONS).filter(page::isVisible).collect(Collectors.toList());
    }

    private static Object params(FormView salary) {
        // The TreeMap sorts the custom parameters so the string comparison does not depend on map
        // order.
        return asList(salary.getFormShowParameter().getOpenStyle().getTargetKey(), new TreeMap<>(salary.getFormShowParameter().getCustomParams()));
    }

    @Test
    void theSalarySectionShowsTheEnteredSalaryOrTheSalarySystemsPage() {
        // Salary type 1 shows the entered-salary sections. An empty type defaults to "1", and
        // period term "0" hides prpesalaryinfo and pperiodterm.
        assertEquals(asList("regsalaryinfo", "welfareinfo", "prpesalaryinfo", "pperiodterm"),
            shown(Host.openBill("tso_somk_waitofferbase", offer("1", "1"))));
        FormView noTerm = Host.openBill("tso_somk_waitofferbase", offer("", "0"));
        assertEquals(asList("1", asList("regsalaryinfo", "welfareinfo")), asList(noTerm.getModel().getValue("salarytype"), shown(noTerm)));

        long decided = offer("2", "1");
        FormView page = Host.openBill("tso_somk_waitofferbase", decided);
        assertEquals(asList("salaryinfo", "pperiodterm"), shown(page));
        // Salary type 2 replaces the entered sections with salaryinfo, which hosts
        // hcdm_candecidedpage with appId, offerCode and offerId.
        assertEquals("[salaryinfo, {appId=" + appFile + ", offerCode=OF-1, offerId=" + decided + "}]", params(page.child("hcdm_candecidedpage")).toString());

        // opened from the list of pending offers, the page checks the user's salary permission
        Fixtures.store("bos_permrefusal", "userid", 0L, "entity", "tso_somk_waitofferbase", "permitem", "viewsalary");
        ListView list = Host.openList("tso_somk_waitofferbaselist");
        list.openRow(decided);
        page = list.child("tso_somk_waitofferbase");
        // With the refusal, the page shows the error, keeps only pperiodterm and embeds no salary
        // page.
        assertEquals(asList(singletonList(NO_PERMISSION), singletonList("pperiodterm"), null),
            asList(page.getMessages(), shown(page), page.child("hcdm_candecidedpage")));
    }

    @Test
    void salaryItemsOnACardOpensTheSalaryPageOfThatOffer() {
        long id = offer("2", "0");
        FormView cards = Host.openForm("tso_offerinfocard", Collections.singletonMap("appfile", appFile));
        // The card's salaryitems button opens tso_salarypage, which embeds the same salary page in
        // flexpanelap.
        cards.click("bar_salaryitems");
        FormView salaryPage = cards.child("tso_salarypage");
        assertEquals("[flexpanelap, {appId=" + appFile + ", offerCode=OF-1, offerId=" + id + "}]", params(salaryPage.child("hcdm_candecidedpage")).toString());

        // After the refusal, a second click only reports the error and leaves the already opened
        // salary page as the child.
        Fixtures.store("bos_permrefusal", "userid", 0L, "entity", "tso_offerbase_info", "permitem", "viewsalary");
        cards.click("bar_salaryitems");
        assertEquals(singletonList(NO_PERMISSION), cards.getMessages());
        assertSame(salaryPage, cards.child("tso_salarypage"));
    }
}
