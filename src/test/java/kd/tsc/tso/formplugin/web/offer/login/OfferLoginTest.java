/*
 * These tests walk the candidate side of an offer, starting from the login shell
 * tso_offerloginmain, which receives the link parameters as strings. The shell embeds the SMS
 * login page, the code login page or the invalid page, depending on the link type, key, phone and
 * the letter's validity. SMS login needs a picture captcha before an SMS code is sent, and the
 * right code opens the letter. Code login compares against the letter's stored login code and
 * stops after repeated wrong codes. start links a candidate, company and recruit type to one offer
 * and sets the letter's valid time, key and code. setLetter changes that stored letter between
 * steps.
 */
package kd.tsc.tso.formplugin.web.offer.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.control.Label;
import kd.bos.form.field.BasedataEdit;
import kd.bos.mvc.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tso.Fixtures;
import kd.tsc.tsrbs.common.utils.verifycode.dto.VerifyCodeDto;
import kd.tsc.tsrbs.common.utils.sms.service.SmsService;

/** The candidate opens the login link, logs in by SMS or by code, and rejects the offer. */
class OfferLoginTest {

    /**
     * Stored on the candidate and passed in links. lastSmsCode reads this number's outbox.
     */
    private static final String PHONE = "13800000001";

    /**
     * Set anew in start for each test and read by openLink and the assertions.
     */
    private long offer;
    private long letter;

    @BeforeEach
    void start() {
        Host.start();
        long appFile = Fixtures.store("tspr_appfile", "name", "李四", "phone", PHONE).getLong("id");
        long company = Fixtures.store("bos_org", "name", "星河科技").getLong("id");
        offer = Fixtures.offerWithLetter("OF-1", 1010030L, 1020030L, 1040010L);
        DynamicObject stored = Fixtures.load("tso_somk_offerbase", offer);
        stored.set("appfile", Fixtures.load("tspr_appfile", appFile));
        stored.set("pecompany", Fixtures.load("bos_org", company));
        // The recruit type later decides which reject reasons the reject page offers.
        stored.set("recrutyp", Fixtures.load("hbss_recrutyp", 1020L));
        DataStore.get().save(stored);
        letter = Fixtures.letterOf(offer).getLong("id");
        // The key and login code that the links and the code login page must match.
        setLetter("validtime", HRDateTimeUtils.addDays(5, new Date()), "loginkey", "k-7f3a", "logincode", "246810");
    }

    private void setLetter(Object... fieldsAndValues) {
        DynamicObject stored = Fixtures.load("tso_offerletter", letter);
        // The arguments are read as field and value pairs, so an odd count runs past the end of
        // the array.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            stored.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        DataStore.get().save(stored);
    }

    /** Opens the login link as the browser hands it over: every parameter a string. */
    private FormView openLink(String type, String key, String phone) {
        // The link's type is also written to the letter as logintype. parseInt means the type must
        // be a number, and an unknown type such as 3 is stored as well.
        setLetter("logintype", Integer.parseInt(type));
        Map<String, Object> link = new HashMap<>();
        link.put("key", key);
        link.put("type", type);
        link.put("offerid", String.valueOf(offer));
        link.put("letterid", String.valueOf(letter));
        link.put("candidatephone", phone);
        return Host.openForm("tso_offerloginmain", link);
    }

    private static String captcha(FormView page) {
        page.customEvent("verify_code_lap", "validateCode", null);
        // The custom event makes the control produce a new captcha. Its data holds the image as a
        // base64 PNG data URL together with the code to type.
        VerifyCodeDto shown = (VerifyCodeDto) ((CustomControl) page.getControl("verify_code_lap")).getData();
        assertTrue(shown.getImage().startsWith("data:image/png;base64,"));
        return shown.getAuthCode();
    }

    private static String lastSmsCode() {
        List<String> sent = SmsService.Singleton.INSTANCE.getInstance().getOutbox(PHONE);
        // Keeps only the digits of the newest message to this phone. An empty outbox makes get
        // fail.
        return sent.get(sent.size() - 1).replaceAll("\\D", "");
    }

    @Test
    void linkEmbedsTheLoginPageOfItsTypeOrTheInvalidPage() {
        FormView sms = openLink("1", "k-7f3a", PHONE).child("tso_offersmslogin");
        // The link carried the ids as strings, but the embedded page receives them as Long.
        assertEquals(letter, (Long) sms.getFormShowParameter().getCustomParam("letterid"));
        assertEquals(offer, (Long) sms.getFormShowParameter().getCustomParam("offerid"));
        assertNotNull(openLink("2", "k-7f3a", PHONE).child("tso_offercodelogin"));

        // Each case below opens the invalid page: a wrong key, a different phone, an unknown type,
        // a past valid time, and a letter with another data status.
        assertNotNull(openLink("1", "k-0000", PHONE).child("tso_offerinvalidinfo"));
        assertNotNull(openLink("1", "k-7f3a", "13900000000").child("tso_offerinvalidinfo"));
        assertNotNull(openLink("3", "k-7f3a", PHONE).child("tso_offerinvalidinfo"));
        setLetter("validtime", HRDateTimeUtils.addDays(-1, new Date()));
        assertNotNull(openLink("1", "k-7f3a", PHONE).child("tso_offerinvalidinfo"));
        setLetter("validtime", new Date(), "datastatus", Fixtures.load("tso_offerletterdatastatus", 1050020L));
        assertNotNull(openLink("1", "k-7f3a", PHONE).child("tso_offerinvalidinfo"));
    }

    @Test
    void smsLoginSendsACodeToThePhoneAndTheRightCodeOpensTheLetter() {
        FormView page = openLink("1", "k-7f3a", PHONE).child("tso_offersmslogin");
        // The captcha is typed in lower case and still accepted, so the check ignores case.
        page.setValue("verify_code", captcha(page).toLowerCase());
        page.customEvent("send_sms_lap", "sendSms", null);
        assertEquals(Collections.singletonList("success: 验证码已发送，请注意查收短信。"), page.getMessages());
        assertEquals(Boolean.TRUE, ((Map<?, ?>) ((CustomControl) page.getControl("send_sms_lap")).getData()).get("isSuccess"));

        page.setValue("phone_code", lastSmsCode());
        page.customEvent("send_sms_lap", "loginOffer", null);
        FormView letterPage = page.child("tso_offerletterbill");
        assertEquals(OperationStatus.VIEW, letterPage.getStatus());
        assertEquals(letter, (Long) letterPage.getFormShowParameter().getCustomParam("letterid"));
        assertTrue(letterPage.getFormShowParameter().isShowFullScreen());
        // The letter opens read-only and full screen. Closing it triggers the shell's refresh.
        letterPage.close(); // the shell's refresh runs
        assertTrue(letterPage.isClosed());
    }

    @Test
    void smsLoginTipsAndRenewsTheCaptchaOnAWrongCaptchaOrCode() {
        FormView page = openLink("1", "k-7f3a", PHONE).child("tso_offersmslogin");
        String first = captcha(page);
        // The first send has no captcha typed and gets the first tip. The wrong captcha that
        // follows gets the second tip and a new captcha stored in the page cache.
        page.customEvent("send_sms_lap", "sendSms", null);
        page.setValue("verify_code", "0000");
        page.customEvent("send_sms_lap", "sendSms", null);
        String second = page.getPageCache().get("OFFER_VERIFY_AUTH_CODE:");
        assertNotEquals(first, second);
        assertEquals(Arrays.asList("tip: 请输入图形验证码。", "tip: 图形验证码错误，请重新输入。"), page.getMessages());
        assertEquals(Boolean.FALSE, ((Map<?, ?>) ((CustomControl) page.getControl("send_sms_lap")).getData()).get("isSuccess"));

        page.setValue("verify_code", second);
        page.customEvent("send_sms_lap", "sendSms", null);
        String code = lastSmsCode();
        // Chooses a six-digit code that surely differs from the one just sent.
        page.setValue("phone_code", code.equals("000000") ? "000001" : "000000");
        page.customEvent("send_sms_lap", "loginOffer", null);
        // Index 3 comes after the two captcha tips and the send success. A wrong SMS code also
        // renews the captcha.
        assertEquals("tip: 短信验证码错误或已失效。", page.getMessages().get(3));
        assertNotEquals(second, page.getPageCache().get("OFFER_VERIFY_AUTH_CODE:"));
        assertNull(page.child("tso_offerletterbill"));
    }

    @Test
    void codeLoginOpensTheLetterWithItsCodeAndStopsAfterTooManyWrongCodes() {
        FormView page = openLink("2", "k-7f3a", PHONE).child("tso_offercodelogin");
        page.setValue("login_code", "246810");
        page.click("btn_login");
        assertEquals(letter, (Long) page.child("tso_offerletterbill").getFormShowParameter().getCustomParam("letterid"));

        // A fresh page is opened for the failure run. Five wrong codes give five errors, and the
        // sixth try is refused as too many even though its code is right.
        page = openLink("2", "k-7f3a", PHONE).child("tso_offercodelogin");
        page.setValue("login_code", "111111");
        for (int i = 0; i < 5; i++) {
            page.click("btn_login");
        }
        page.setValue("login_code", "246810");
        page.click("btn_login");
        assertEquals("error: 登录码错误，请重新输入。", page.getMessages().get(0));
        assertEquals("error: 登录码错误次数过多，请联系招聘人员。", page.getMessages().get(5));
        assertNull(page.child("tso_offerletterbill"));
    }

    @Test
    void aLetterExpiredAfterTheLinkOpenedDoesNotOpenAndTheShellShowsTheInvalidPage() {
        FormView page = openLink("2", "k-7f3a", PHONE).child("tso_offercodelogin");
        // The letter expires after the page opened. Login then opens nothing, shows no message on
        // the page, and makes the shell embed the invalid page.
        setLetter("validtime", HRDateTimeUtils.addDays(-1, new Date()));
        page.setValue("login_code", "246810");
        page.click("btn_login");
        assertNull(page.child("tso_offerletterbill"));
        assertEquals(Collections.emptyList(), page.getMessages());
        assertNotNull(page.getParentView().child("tso_offerinvalidinfo"));
    }

    @Test
    void rejectWithAReasonOfTheOffersRecruitTypeAndConfirm() {
        FormView page = openLink("2", "k-7f3a", PHONE).child("tso_offercodelogin");
        page.setValue("login_code", "246810");
        page.click("btn_login");
        FormView letterPage = page.child("tso_offerletterbill");
        assertEquals(Arrays.asList(letter, "待回复"), Arrays.asList(letterPage.getModel().getDataEntity().getPkValue(),
            letterPage.getModel().getValue("replystatus.name")));
        reason("003", 1010L);
        // Only the second reason shares the offer's recruit type, so the lookup lists 1060010L,
        // 1060020L and that reason, but not the one made for 1010L.
        long socialOnly = reason("004", 1020L);
        letterPage.click("btn_reject");
        FormView rejectPage = letterPage.child("tso_offerreject");
        List<Long> choices = ((BasedataEdit) rejectPage.getControl("rejectreason")).lookup().stream()
            .map(one -> one.getLong("id")).collect(Collectors.toList());
        assertEquals(Arrays.asList(1060010L, 1060020L, socialOnly), choices);

        rejectPage.click("btn_ok");
        FormView confirm = rejectPage.child("tso_offerrejctconfirm");
        assertEquals("拒绝后不能撤回，确认拒绝该Offer吗？", ((Label) confirm.getControl("tip_message")).getText());
        // Confirming with no reason chosen shows an error on the confirm dialog and keeps the
        // reject page open.
        confirm.click("btn_confirm");
        assertEquals(Collections.singletonList("error: 请选择拒绝原因。"), confirm.getMessages());

        rejectPage.setValue("rejectreason", socialOnly);
        // After a reason is chosen, the confirm closes the reject page and the letter page shows
        // the rejection with the company name.
        rejectPage.click("btn_ok");
        rejectPage.child("tso_offerrejctconfirm").click("btn_confirm");
        assertTrue(rejectPage.isClosed());
        assertEquals(Collections.singletonList("success: 您已拒绝星河科技的Offer。"), letterPage.getMessages());
        assertEquals("已拒绝", letterPage.getModel().getValue("replystatus.name"));
        DynamicObject stored = Fixtures.load("tso_offerletter", letter);
        // The stored letter gets the rejected reply status, the chosen reason, reply result 2 and
        // a real reply date.
        assertEquals(1040030L, stored.getLong("replystatus.id"));
        assertEquals(socialOnly, stored.getLong("rejectreason.id"));
        assertEquals("2", stored.getString("replyresult"));
        assertNotNull(stored.getDate("realreplydate"));
    }

    private static long reason(String number, long recruitType) {
        DynamicObject reason = DataStore.get().newObject("tso_rejectreason");
        reason.set("number", number);
        // Adds one entry to the reason's recrutyp collection, pointing its fbasedataid at the
        // given recruit type.
        reason.getDynamicObjectCollection("recrutyp").addNew().set("fbasedataid", Fixtures.load("hbss_recrutyp", recruitType));
        DataStore.get().save(reason);
        return reason.getLong("id");
    }
}
