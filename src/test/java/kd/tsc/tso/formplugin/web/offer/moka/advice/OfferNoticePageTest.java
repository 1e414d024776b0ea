/*
 * Tests drive the send-letter page, reached by selecting an applied offer in the list and running
 * "send". Setup stores an org, a template and an offer with its letter, then fills the offer
 * fields that the templates' placeholders read. pool() registers field-pool entries, which decide
 * which placeholders send checks for values. messages() and time() let tests compare sent message
 * contents and dates, the latter at second precision. Assertions cover the stored letter state,
 * the preview written to AppCache, message records and attachments.
 */
package kd.tsc.tso.formplugin.web.offer.moka.advice;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.mvc.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.tsc.tso.Fixtures;
import kd.tsc.tsrbd.common.utils.DateUtils;

/** The send offer letter page tso_somk_offernoticeinfo, opened by "send" on the list of applied offers. */
class OfferNoticePageTest {

    /**
     * PRE_SEND is the letter status before sending; DAY is one day in milliseconds.
     */
    private static final long PRE_SEND = 1020020L;
    private static final long DAY = 86400000L;

    /**
     * Ids of the org, default template and offer, set fresh before each test.
     */
    private long org;
    private long template;
    private long offer;

    @BeforeEach
    void start() {
        Host.start();
        org = Fixtures.store("bos_org", "name", "华南公司").getLong("id");
        // Salary type "1" and recruit type 1020 match the offer saved below, and the template is
        // enabled with status C, so it is one the offer may use.
        template = template("1", 1020L, "${candidatename}，请于${lastreplytime}前回复，报到地点${reportaddress}，月薪${regmonthly}。");
        offer = Fixtures.offerWithLetter("OF-1", 1010030L, PRE_SEND, 1040010L);
        save(Fixtures.load("tso_somk_offerbase", offer), "candidatename", "李四", "salarytype", "1", "busunit", Fixtures.load("bos_org", org),
            "recrutyp", Fixtures.load("hbss_recrutyp", 1020L), "regmonthly", new BigDecimal("15000.00"));
    }

    private long template(String salaryType, long recruitType, String content) {
        return Fixtures.store("tsrbd_offertemplate", "salarydettype", salaryType, "recrutyp", recruitType, "enable", "1",
            "status", "C", "createorg", org, "content_tag", content).getLong("id");
    }

    /**
     * Sets fieldsAndValues as name/value pairs on the object, then stores it.
     */
    private static void save(DynamicObject object, Object... fieldsAndValues) {
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            object.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        DataStore.get().save(object);
    }

    private FormView openNotice() {
        ListView list = Host.openList("tso_somk_offerbaseinfolist");
        list.select(offer);
        list.invokeOperation("send");
        return list.child("tso_somk_offernoticeinfo");
    }

    /**
     * Ordered by id, so index 0 is the first message written.
     */
    private static List<Map<?, ?>> messages() {
        return DataStore.get().query("tsrsc_msgrecord", new QFilter[0], "id").stream()
            .map(message -> (Map<?, ?>) message.get("content")).collect(Collectors.toList());
    }

    /**
     * Pool entries of type "0", each with number and name equal to the placeholder key.
     */
    private static void pool(String... fields) {
        for (String field : fields) {
            Fixtures.store("tsrbd_fieldpool", "type", "0", "number", field, "name", field);
        }
    }

    private static String time(Object date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    @Test
    void sendWritesTheLetterAndTheMessagesFromThePage() {
        long contact = Fixtures.store("bos_user", "name", "王五", "phone", "+86-13800000000", "email", "ww@hr.cn").getLong("id");
        FormView notice = openNotice();
        String masked = notice.getModel().getDataEntity().getString("verifycode");
        notice.click("hideverifycode");
        String code = notice.getModel().getDataEntity().getString("verifycode");
        // The code shows masked as a digit, four asterisks and a digit; hideverifycode reveals the
        // full six digits, which keep the same first and last digit.
        assertTrue(masked.matches("\\d\\*{4}\\d") && code.matches(masked.charAt(0) + "\\d{4}" + masked.charAt(5)), code);
        notice.setValue("contact", contact);

        notice.setValue("template", template);
        notice.setValue("reportaddress", Fixtures.store("tsrbd_reportaddress", "name", "深圳总部").getLong("id"));
        // Preview renders the template into the AppCache entry. lastreplytime already has a
        // default, and the monthly salary 15000.00 renders as ￥15000.
        notice.click("previewtemplate");
        String deadline = time(notice.getModel().getValue("lastreplytime"));
        assertEquals("李四，请于" + deadline + "前回复，报到地点深圳总部，月薪￥15000。",
            AppCache.get("tso_offerletterinfo").get("richtexteditorap", String.class));

        // All four placeholders are pooled and all have values, so send proceeds without a
        // message.
        pool("candidatename", "lastreplytime", "reportaddress", "regmonthly");
        notice.setValue("isgtannex", true);
        notice.setValue("candidatenoticeopen", true);
        notice.setValue("rcpersonopen", true);
        notice.click("btn_send");
        assertTrue(notice.getMessages().isEmpty());
        DynamicObject letter = Fixtures.letterOf(offer);
        // The letter keeps the revealed code as its login code, with login type 1 and the deadline
        // the page showed.
        assertEquals(asList(1020030L, 1040010L, 1050010L, code, 1, deadline), asList(letter.getLong("letterstatus.id"),
            letter.getLong("replystatus.id"), letter.getLong("datastatus.id"), letter.getString("logincode"), letter.getInt("logintype"),
            time(letter.getDate("lastreplytime"))));
        assertEquals(template, Fixtures.load("tso_somk_offerbase", offer).getLong("template.id"));
        List<Map<?, ?>> sent = messages();
        // The first message goes to the candidate (type 1010) with the code and deadline. The
        // second goes to the contact (type 1011), whose phone loses its +86- prefix.
        assertEquals(asList("1010", code, "李四", deadline), asList(sent.get(0).get("msgReceiverType"), sent.get(0).get("verifycode"),
            sent.get(0).get("candidatename"), sent.get(0).get("lastreplytime")));
        assertEquals(asList("1011", "13800000000", "ww@hr.cn", "王五"), asList(sent.get(1).get("msgReceiverType"),
            sent.get(1).get("phone"), sent.get(1).get("email"), sent.get(1).get("contact")));
    }

    @Test
    void theReplyDeadlineMustLieInTheConfiguredRangeUnlessTheLetterHasOne() {
        FormView notice = openNotice();
        long now = System.currentTimeMillis();
        // Allowed range runs from the start of tomorrow to 23:59:59 thirty days ahead.
        assertEquals(asList(DateUtils.editDate(new Date(now + DAY), 0, 0, 0), DateUtils.editDate(new Date(now + 30 * DAY), 23, 59, 59)),
            asList(notice.<DateTimeEdit>getControl("lastreplytime").getMinDate(), notice.<DateTimeEdit>getControl("lastreplytime").getMaxDate()));
        // A date 31 days ahead and one a day past are both refused with tips, and the letter stays
        // PRE_SEND.
        notice.setValue("isgtannex", true);
        notice.setValue("lastreplytime", new Date(now + 31 * DAY));
        notice.click("btn_send");
        notice.setValue("lastreplytime", new Date(now - DAY));
        notice.click("btn_send");
        assertEquals(asList("tip: 最晚回复Offer Letter日期不能大于{参数配置的最晚回复期限}，请重新选择。",
            "tip: 最晚回复Offer Letter日期不能小于当前日期，请重新选择。"), notice.getMessages());
        assertEquals(PRE_SEND, Fixtures.letterOf(offer).getLong("letterstatus.id"));

        // A letter that already has a deadline (here 40 days ahead, outside the range) and a
        // contact loads both. The date is locked, and send accepts it.
        Date deadline = new Date(now + 40 * DAY);
        DynamicObject letter = Fixtures.letterOf(offer);
        save(letter, "lastreplytime", deadline);
        long contact = Fixtures.store("bos_user", "name", "王五").getLong("id");
        Fixtures.store("tso_offercont", "offerletter", letter.getLong("id"), "contact", contact);
        notice = openNotice();
        assertEquals(asList(deadline, contact, false), asList(notice.getModel().getValue("lastreplytime"),
            notice.getModel().getDataEntity().getLong("contact.id"), notice.isEnable("lastreplytime")));
        notice.setValue("isgtannex", true);
        notice.click("btn_send");
        assertEquals(1020030L, Fixtures.letterOf(offer).getLong("letterstatus.id"));
    }

    @Test
    void previewNeedsATemplateAndTheLookupListsTheTemplatesTheOfferMayUse() {
        // The lookup should keep the default template (no scenes) and forScene, whose scene
        // matches the offer's. It should drop the other scene's template, the salary type 2 one
        // and the disabled one.
        long scene = Fixtures.store("tsrbd_recruscene", "name", "内推").getLong("id");
        save(Fixtures.load("tso_somk_offerbase", offer), "recruscene", Fixtures.load("tsrbd_recruscene", scene));
        long forScene = template("1", 1020L, "");
        withScene(forScene, scene);
        withScene(template("1", 1020L, ""), Fixtures.store("tsrbd_recruscene", "name", "校招").getLong("id"));
        template("2", 1020L, "");
        save(Fixtures.load("tsrbd_offertemplate", template("1", 1020L, "")), "enable", "0");

        FormView notice = openNotice();
        // No template is chosen yet, so preview only shows a tip.
        notice.click("previewtemplate");
        assertEquals(asList("tip: 请先选择Offer Letter模板。"), notice.getMessages());
        assertEquals(asList(template, forScene), notice.<BasedataEdit>getControl("template").lookup().stream()
            .map(found -> found.getLong("id")).collect(Collectors.toList()));
    }

    private static void withScene(long template, long scene) {
        DynamicObject stored = Fixtures.load("tsrbd_offertemplate", template);
        // Adds scene to the template's mulrecruscene entries so the lookup can match it against
        // the offer's recruscene.
        stored.getDynamicObjectCollection("mulrecruscene").addNew().set("fbasedataid", Fixtures.load("tsrbd_recruscene", scene));
        DataStore.get().save(stored);
    }

    @Test
    void sendRefusesNamingThePoolFieldsTheTemplateLeavesEmptyWithTheSalaryFromTheSalarySystem() {
        // With salary type 2, item 9001 is mapped as a salary field and its amount is read from
        // hcdm_offersalary, so the preview shows ￥20000.
        save(Fixtures.load("tso_somk_offerbase", offer), "salarytype", "2");
        Fixtures.store("tsrbd_cfgmsgfieldscm", "fieldtype", "salary", "fieldid", 9001L);
        Fixtures.store("hcdm_offersalary", "offerid", offer, "salarystditem", 9001L, "amount", new BigDecimal("20000"), "currency", "￥");
        pool("candidatename", "pemploymenttime", "pperiodterm", "prpemonthly", "9001");
        FormView notice = openNotice();
        // ${other} is not pooled, so send does not check it.
        notice.setValue("template", template("2", 1020L, "${candidatename}${pemploymenttime}${pperiodterm}${prpemonthly}${9001}${other}"));
        notice.click("previewtemplate");
        assertEquals("李四0￥0￥20000", AppCache.get("tso_offerletterinfo").get("richtexteditorap", String.class));
        notice.setValue("isgtannex", true);
        notice.setValue("candidatenoticeopen", true);
        notice.click("btn_send");

        assertEquals(1, notice.getMessages().size());
        // The three pooled fields left empty are named in one tip; they are compared as a set
        // because their order is not fixed.
        assertEquals(new TreeSet<>(asList("pemploymenttime", "pperiodterm", "prpemonthly")), new TreeSet<>(asList(notice.getMessages()
            .get(0).replaceAll("^tip: Offer Letter模板中以下字段的值为空，请补充后再发送：|。$", "").split("、"))));
        DynamicObject letter = Fixtures.letterOf(offer);
        // A refused send stores nothing: no login code, no messages and no letter attachment.
        assertEquals(asList(PRE_SEND, ""), asList(letter.getLong("letterstatus.id"), letter.getString("logincode")));
        assertTrue(messages().isEmpty() && AttachmentServiceHelper.getAttachments("tso_offerletter", letter.getLong("id"),
            "attachmentpanel_offerletter").isEmpty());
    }

    @Test
    void withLettersSentAsAttachmentsTheLetterFileIsMadeOnOpenAndDroppedWithTheTemplate() {
        // Parameter 802 set to "2" switches letters to being sent as attachments. The login type
        // is then hidden and isgtannex disabled.
        save(Fixtures.load("bos_appparam", 802L), "value", "2");
        save(Fixtures.load("tso_somk_offerbase", offer), "template", Fixtures.load("tsrbd_offertemplate", template));
        FormView notice = openNotice();
        String letterId = Fixtures.letterOf(offer).getString("id");
        assertFalse(notice.isVisible("logintype") || notice.isEnable("isgtannex"));
        // Opening with the offer's template already builds the letter file, cached under the
        // letter id.
        assertEquals("Offer Letter.html", ((Map<?, ?>) AppCache.get("offerattach").get(letterId, List.class).get(0)).get("name"));

        // Clearing the template drops both the cached file and any stored attachment.
        notice.setValue("template", null);
        assertNull(AppCache.get("offerattach").get(letterId, List.class));
        assertTrue(AttachmentServiceHelper.getAttachments("tso_offerletter", letterId, "attachmentpanel_offerletter").isEmpty());
    }
}
