package kd.tsc.tso.formplugin.web.offer.moka.advice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.form.control.Label;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.mvc.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.tsc.tso.Fixtures;
import kd.tsc.tso.formplugin.web.offer.moka.advice.service.OfferAdviceInfoPluginService;
import kd.tsc.tsrbd.common.utils.DateUtils;

/** J15: the send offer letter page tso_somk_offernoticeinfo, opened by "send" on the list of applied offers. */
class OfferNoticePageTest {

    private static final long PRE_SEND = 1020020L;
    private static final long DAY = 86400000L;

    private long org;
    private long template;
    private long offer;

    @BeforeEach
    void start() {
        Host.start();
        org = Fixtures.store("bos_org", "name", "华南公司", "parent", 100000L).getLong("id");
        template = template("1", 1020L, org, "${candidatename}，请于${lastreplytime}前回复，报到地点${reportaddress}，月薪${regmonthly}。");
        offer = Fixtures.offerWithLetter("OF-1", 1010030L, PRE_SEND, 1040010L);
        DynamicObject stored = Fixtures.load("tso_somk_offerbase", offer);
        stored.set("candidatename", "李四");
        stored.set("salarytype", "1");
        stored.set("busunit", Fixtures.load("bos_org", org));
        stored.set("recrutyp", Fixtures.load("hbss_recrutyp", 1020L));
        stored.set("regmonthly", new BigDecimal("15000.00"));
        DataStore.get().save(stored);
    }

    private static long template(String salaryType, long recruitType, long createOrg, String content) {
        return Fixtures.store("tsrbd_offertemplate", "salarydettype", salaryType, "recrutyp", recruitType, "enable", "1",
            "status", "C", "createorg", createOrg, "content_tag", content).getLong("id");
    }

    private FormView openNotice() {
        ListView list = Host.openList("tso_somk_offerbaseinfolist");
        list.select(offer);
        list.invokeOperation("send");
        return list.child("tso_somk_offernoticeinfo");
    }

    private static List<DynamicObject> messages() {
        return DataStore.get().query("tsrsc_msgrecord", new QFilter[0], "id");
    }

    @Test
    void sendWritesTheLetterAndTheMessagesFromThePage() {
        long contact = Fixtures.store("bos_user", "name", "王五", "phone", "+86-13800000000", "email", "ww@hr.cn").getLong("id");
        long address = Fixtures.store("tsrbd_reportaddress", "name", "深圳总部").getLong("id");
        FormView notice = openNotice();
        assertEquals("OF-1", notice.child("tso_offernoticeheadinfo").<Label>getControl("number").getText());
        String masked = (String) notice.getModel().getValue("verifycode");
        assertTrue(masked.matches("\\d\\*{4}\\d") && (Boolean) notice.getModel().getValue("isepannex"), masked);
        notice.click("hideverifycode");
        String code = (String) notice.getModel().getValue("verifycode");
        assertTrue(code.matches("\\d{6}") && code.charAt(0) == masked.charAt(0), code);
        notice.setValue("contact", contact);
        assertEquals("13800000000", notice.getModel().getValue("contactphone"));

        notice.setValue("template", template);
        notice.setValue("reportaddress", address);
        notice.click("previewtemplate");
        String deadline = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(notice.getModel().getValue("lastreplytime"));
        assertEquals("李四，请于" + deadline + "前回复，报到地点深圳总部，月薪￥15000。",
            AppCache.get("tso_offerletterinfo").get("richtexteditorap", String.class));
        assertTrue(notice.getClientActions().get(1).startsWith("showSlideBill"));

        notice.setValue("isgtannex", true);
        notice.setValue("candidatenoticeopen", true);
        notice.setValue("rcpersonopen", true);
        notice.click("btn_send");
        DynamicObject letter = Fixtures.letterOf(offer);
        assertEquals(Arrays.asList(1020030L, 1040010L, 1050010L, code, 1, deadline), Arrays.asList(letter.getLong("letterstatus.id"),
            letter.getLong("replystatus.id"), letter.getLong("datastatus.id"), letter.getString("logincode"), letter.getInt("logintype"),
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(letter.getDate("lastreplytime"))));
        assertFalse(letter.getString("loginkey").isEmpty());
        assertEquals(template, Fixtures.load("tso_somk_offerbase", offer).getLong("template.id"));
        assertEquals("Offer Letter.html", AttachmentServiceHelper.getAttachments("tso_offerletter", letter.getLong("id"),
            "attachmentpanel_offerletter").get(0).get("name"));
        List<Map<?, ?>> sent = messages().stream().map(message -> (Map<?, ?>) message.get("content")).collect(Collectors.toList());
        assertEquals(Arrays.asList("1010", code, "李四", deadline), Arrays.asList(sent.get(0).get("msgReceiverType"),
            sent.get(0).get("verifycode"), sent.get(0).get("candidatename"), sent.get(0).get("lastreplytime")));
        assertEquals(Arrays.asList("1011", "13800000000", "ww@hr.cn", "王五", "深圳总部"), Arrays.asList(sent.get(1).get("msgReceiverType"),
            sent.get(1).get("phone"), sent.get(1).get("email"), sent.get(1).get("contact"), sent.get(1).get("reportaddress")));
        assertEquals(contact, DataStore.get().query("tso_offercont", new QFilter("offerletter", "=", letter.getLong("id")).toArray(), null)
            .get(0).getLong("contact.id"));
    }

    @Test
    void theReplyDeadlineMustLieInTheConfiguredRange() {
        FormView notice = openNotice();
        DateTimeEdit picker = notice.getControl("lastreplytime");
        long now = System.currentTimeMillis();
        assertEquals(Arrays.asList(DateUtils.editDate(new Date(now + DAY), 0, 0, 0), DateUtils.editDate(new Date(now + 30 * DAY), 23, 59, 59)),
            Arrays.asList(picker.getMinDate(), picker.getMaxDate()));
        notice.setValue("isgtannex", true);
        notice.setValue("lastreplytime", new Date(now + 31 * DAY));
        notice.click("btn_send");
        notice.setValue("lastreplytime", new Date(now - DAY));
        notice.click("btn_send");
        assertEquals(Arrays.asList("tip: 最晚回复Offer Letter日期不能大于{参数配置的最晚回复期限}，请重新选择。",
            "tip: 最晚回复Offer Letter日期不能小于当前日期，请重新选择。"), notice.getMessages());
        assertEquals(PRE_SEND, Fixtures.letterOf(offer).getLong("letterstatus.id"));
    }

    @Test
    void aStoredFutureDeadlineIsFixedAndTheStoredContactAndNoticeChoicesShow() {
        Date deadline = new Date(System.currentTimeMillis() + 40 * DAY);
        DynamicObject letter = Fixtures.letterOf(offer);
        letter.set("lastreplytime", deadline);
        letter.set("candidatenoticeopen", true);
        DataStore.get().save(letter);
        long contact = Fixtures.store("bos_user", "name", "王五").getLong("id");
        Fixtures.store("tso_offercont", "offerletter", letter.getLong("id"), "contact", contact, "contactphone", "13800000000");
        FormView notice = openNotice();
        assertEquals(Arrays.asList(deadline, contact, "13800000000"), Arrays.asList(notice.getModel().getValue("lastreplytime"),
            notice.getModel().getDataEntity().getLong("contact.id"), notice.getModel().getValue("contactphone")));
        assertFalse(notice.isEnable("lastreplytime"));
        assertTrue(notice.isVisible("candidatenoticeflex") && !notice.isVisible("rcpersonopenflex"));
        notice.click("candidatenoticeup");
        assertFalse(notice.isVisible("candidatenoticeflex"));

        notice.setValue("isgtannex", true);
        notice.click("btn_send");
        assertEquals(1020030L, Fixtures.letterOf(offer).getLong("letterstatus.id"));
        assertEquals(Collections.singletonList("1010"), messages().stream().map(message -> message.get("receivertype")).collect(Collectors.toList()));
    }

    @Test
    void previewNeedsATemplateAndTheLookupListsTheTemplatesTheOfferMayUse() {
        long scene = Fixtures.store("tsrbd_recruscene", "name", "内推").getLong("id");
        DynamicObject stored = Fixtures.load("tso_somk_offerbase", offer);
        stored.set("recruscene", Fixtures.load("tsrbd_recruscene", scene));
        DataStore.get().save(stored);
        long forScene = template("1", 1020L, org, "");
        withScene(forScene, scene);
        withScene(template("1", 1020L, org, ""), Fixtures.store("tsrbd_recruscene", "name", "校招").getLong("id"));
        template("2", 1020L, org, "");
        template("1", 1010L, org, "");
        DataStore.get().save(set(Fixtures.load("tsrbd_offertemplate", template("1", 1020L, org, "")), "enable", "0"));

        FormView notice = openNotice();
        notice.click("previewtemplate");
        assertEquals(Collections.singletonList("tip: 请先选择Offer Letter模板。"), notice.getMessages());
        assertEquals(Arrays.asList(template, forScene), notice.<BasedataEdit>getControl("template").lookup().stream()
            .map(found -> found.getLong("id")).collect(Collectors.toList()));
    }

    private static void withScene(long template, long scene) {
        DynamicObject stored = Fixtures.load("tsrbd_offertemplate", template);
        stored.getDynamicObjectCollection("mulrecruscene").addNew().set("fbasedataid", Fixtures.load("tsrbd_recruscene", scene));
        DataStore.get().save(stored);
    }

    private static DynamicObject set(DynamicObject object, String field, Object value) {
        object.set(field, value);
        return object;
    }

    @Test
    void verifyListsThePoolFieldsTheTemplateLeavesEmptyWithTheSalaryFromTheSalarySystem() {
        DataStore.get().save(set(Fixtures.load("tso_somk_offerbase", offer), "salarytype", "2"));
        Fixtures.store("tsrbd_cfgmsgfieldscm", "fieldtype", "salary", "fieldid", 9001L);
        Fixtures.store("hcdm_offersalary", "offerid", offer, "salarystditem", 9001L, "amount", new BigDecimal("20000"), "currency", "￥");
        String[][] pool = {{"candidatename", "姓名"}, {"reportaddress", "报到地点"}, {"pperiodterm", "试用期"}, {"prpemonthly", "试用期月薪"}, {"9001", "月薪"}};
        for (String[] field : pool) {
            Fixtures.store("tsrbd_fieldpool", "type", "0", "number", field[0], "name", field[1]);
        }
        long checked = template("2", 1020L, org, "${candidatename}${reportaddress}${pperiodterm}${prpemonthly}${9001}${other}");
        FormView notice = openNotice();
        notice.setValue("template", checked);
        notice.click("previewtemplate");
        assertEquals("李四0￥0￥20000", AppCache.get("tso_offerletterinfo").get("richtexteditorap", String.class));

        Map<String, String> missing = OfferAdviceInfoPluginService.getInstance().verifyOfferLetter(notice.getModel().getDataEntity(), offer);
        assertEquals("{pperiodterm=试用期, prpemonthly=试用期月薪, reportaddress=报到地点}", new java.util.TreeMap<>(missing).toString());
    }

    @Test
    void withLettersSentAsAttachmentsTheLetterFileIsMadeOnOpenAndDroppedWithTheTemplate() {
        DataStore.get().save(set(Fixtures.load("bos_appparam", 802L), "value", "2"));
        DataStore.get().save(set(Fixtures.load("tso_somk_offerbase", offer), "template", Fixtures.load("tsrbd_offertemplate", template)));
        FormView notice = openNotice();
        String letterId = Fixtures.letterOf(offer).getString("id");
        assertFalse(notice.isVisible("logintype") || notice.isEnable("isgtannex") || notice.isEnable("isepannex"));
        List<?> files = AppCache.get("offerattach").get(letterId, List.class);
        assertEquals("Offer Letter.html", ((Map<?, ?>) files.get(0)).get("name"));
        String candidateMessagePage = notice.getParentView().getPageCache().get("cache_msg_tpl_page_id");
        assertEquals(letterId, notice.getView(candidateMessagePage).getFormShowParameter().getCustomParam("offerattachobjid"));

        notice.setValue("template", null);
        assertNull(AppCache.get("offerattach").get(letterId, List.class));
        assertTrue(AttachmentServiceHelper.getAttachments("tso_offerletter", letterId, "attachmentpanel_offerletter").isEmpty());
    }
}
