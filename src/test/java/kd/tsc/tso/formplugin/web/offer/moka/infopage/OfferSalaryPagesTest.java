package kd.tsc.tso.formplugin.web.offer.moka.infopage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.mvc.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.tsc.tso.Fixtures;

/** J23: the salary section of the offer page, and "salaryitems" on an offer card with its salary page. */
class OfferSalaryPagesTest {

    private static final String NO_PERMISSION = "error: 无查看该Offer薪酬的权限，请联系管理员。";

    private long appFile;

    @BeforeEach
    void start() {
        Host.start();
        appFile = Fixtures.store("tspr_appfile", "name", "李四").getLong("id");
    }

    private long offer(String salaryType, String periodTerm) {
        return Fixtures.store("tso_somk_offerbase", "number", "OF-1", "status", 1010010L, "appfile", appFile, "applicant", 1000001L,
            "salarytype", salaryType, "ishaveperiodterm", periodTerm).getLong("id");
    }

    private static boolean visible(FormView page, String... keys) {
        return Arrays.stream(keys).allMatch(page::isVisible);
    }

    private static boolean hidden(FormView page, String... keys) {
        return Arrays.stream(keys).noneMatch(page::isVisible);
    }

    @Test
    void theSalarySectionShowsTheEnteredSalaryOrTheSalarySystemsPage() {
        FormView entered = Host.openBill("tso_somk_waitofferbase", offer("1", "1"));
        assertTrue(visible(entered, "welfareinfo", "etinfo", "regsalaryinfo", "prpesalaryinfo", "pperiodterm") && hidden(entered, "salaryinfo"));
        assertNull(entered.child("hcdm_candecidedpage"));
        FormView noTerm = Host.openBill("tso_somk_waitofferbase", offer("1", "0"));
        assertTrue(visible(noTerm, "regsalaryinfo") && hidden(noTerm, "prpesalaryinfo", "pperiodtermunit", "pperiodterm"));

        long decided = offer("2", "1");
        FormView page = Host.openBill("tso_somk_waitofferbase", decided);
        assertTrue(visible(page, "salaryinfo") && hidden(page, "regsalaryinfo", "welfareinfo"));
        FormView salary = page.child("hcdm_candecidedpage");
        assertEquals(Arrays.asList("salaryinfo", String.valueOf(decided), appFile), Arrays.asList(salary.getFormShowParameter().getOpenStyle()
            .getTargetKey(), salary.getFormShowParameter().getCustomParams().get("offerId"), salary.getFormShowParameter().getCustomParams().get("appId")));

        // opened from the list of pending offers, the page checks the user's salary permission
        Fixtures.store("bos_permrefusal", "userid", 0L, "entity", "tso_somk_waitofferbase", "permitem", "viewsalary");
        ListView list = Host.openList("tso_somk_waitofferbaselist");
        list.openRow(decided);
        page = list.child("tso_somk_waitofferbase");
        assertEquals(Collections.singletonList(NO_PERMISSION), page.getMessages());
        assertTrue(hidden(page, "salaryinfo") && page.child("hcdm_candecidedpage") == null);
    }

    @Test
    void anOfferWithoutSalaryTypeTakesTheConfiguredOne() {
        Fixtures.store("bos_appparam", "appid", "1NQEI=GMSBRC", "orgid", 0L, "key", "salarydettype", "value", "1");
        FormView page = Host.openBill("tso_somk_waitofferbase", offer("", "0"));
        assertEquals("1", page.getModel().getValue("salarytype"));
        assertTrue(visible(page, "welfareinfo") && hidden(page, "salaryinfo"));
    }

    @Test
    void salaryItemsOnACardOpensTheSalaryPageOfThatOffer() {
        long id = offer("2", "0");
        FormView cards = Host.openForm("tso_offerinfocard", Collections.singletonMap("appfile", appFile));
        cards.click("bar_salaryitems");
        FormView salaryPage = cards.child("tso_salarypage");
        FormView salary = salaryPage.child("hcdm_candecidedpage");
        assertEquals(Arrays.asList(appFile, "OF-1", String.valueOf(id), "flexpanelap"), Arrays.asList(salary.getFormShowParameter()
            .getCustomParams().get("appId"), salary.getFormShowParameter().getCustomParams().get("offerCode"), salary.getFormShowParameter()
            .getCustomParams().get("offerId"), salary.getFormShowParameter().getOpenStyle().getTargetKey()));
        assertFalse(salary.isEnable("salaryadjorg"));

        Fixtures.store("bos_permrefusal", "userid", 0L, "entity", "tso_offerbase_info", "permitem", "viewsalary");
        cards.click("bar_salaryitems");
        assertEquals(Collections.singletonList(NO_PERMISSION), cards.getMessages());
        assertTrue(salaryPage == cards.child("tso_salarypage"));
    }
}
