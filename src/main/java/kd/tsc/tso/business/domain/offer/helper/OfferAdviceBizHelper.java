/*
 * Supports the page that sends an Offer notice. It reuses or creates the letter's verification
 * code, regenerates the letter as an HTML attachment, fills the message page's parameters and
 * builds sub-pages shown inside a container. mokaSendOfferAdvice ties the first two together in
 * order: store the code as the letter's login code, render the letter from the Offer and the page
 * model, remove earlier files, then save the new file as a temporary attachment. Page lookups go
 * through the current session and the parent page cache. Every member is static.
 */
package kd.tsc.tso.business.domain.offer.helper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;

/**
 * 发送Offer通知页面：验证码、消息页面和Offer Letter文件
 */
public final class OfferAdviceBizHelper {

    private OfferAdviceBizHelper() {
    }

    /**
     * 按页面选的模板重新生成Offer Letter文件，存为Offer Letter(tso_offerletter)附件面板attachmentpanel_offerletter的附件，
     * 验证码记为Offer Letter的登录码
     */
    public static void mokaSendOfferAdvice(DynamicObject model, String verifyCode) {
        long letterId = model.getLong("letterid");
        DynamicObject letter = OfferLetterServiceHelper.getInstance().loadSingle(letterId);
        DynamicObject template = model.getDynamicObject("template");
        // Returns quietly when the letter or the chosen template is missing, before any data is
        // changed.
        if (letter == null || template == null) {
            return;
        }
        // The login code is written and saved first, so it stays stored even if rendering below
        // throws.
        letter.set("logincode", verifyCode);
        OfferLetterServiceHelper.getInstance().update(new DynamicObject[]{letter});
        // The Offer is loaded by the id in the model, and a missing Offer makes the next line
        // throw.
        DynamicObject offer = OfferServiceHelper.getInstance().getOfferById(model.getLong("offerid"));
        // The template content is set only on the in-memory Offer and not saved, so the renderer
        // reads the template chosen on the page.
        offer.set("templatecontent_tag", template.getString("content_tag"));
        // The flag is true only when the Offer's salarytype is the string "2". The Offer and the
        // page model are passed together as data, and the HTML is encoded as UTF-8 bytes.
        byte[] content = OfferAttachmentService.getInstance().generateLetterContent("2".equals(offer.getString("salarytype")),
            new DynamicObject[]{offer, model}).getBytes(StandardCharsets.UTF_8);
        // The file map has the shape saveTempAttachments takes: a random uid, a fixed name, the
        // content as a base64 data URL and its byte length. Example: 3000 bytes of HTML give size
        // 3000 and a base64 part of 4000 characters.
        Map<String, Object> file = new HashMap<>(4);
        file.put("uid", UUID.randomUUID().toString());
        file.put("name", "Offer Letter.html");
        file.put("url", "data:text/html;base64," + Base64.getEncoder().encodeToString(content));
        file.put("size", content.length);
        // Earlier files are removed before the new one is saved, so the panel keeps only the
        // latest letter.
        OfferAttachmentHelper.getInstance().deleteOldDataIfExist(letterId);
        // Saved under the letter entity, the letter id and the app id "tso", keyed by the letter
        // panel.
        AttachmentServiceHelper.saveTempAttachments(OfferAttachmentHelper.LETTER_ENTITY, letterId, "tso",
            Collections.singletonMap(OfferAttachmentHelper.LETTER_ATTACHMENT_KEY, Collections.singletonList(file)));
    }

    /**
     * 把页面当前的回复时间、报到地址和联系人放入消息页面的参数
     */
    public static void cacheMsgFormShowParameter(IFormView msgView, DynamicObject model) {
        // With no message page open there is nothing to fill.
        if (msgView == null) {
            return;
        }
        Map<String, Object> params = msgView.getFormShowParameter().getCustomParams();
        Date lastReplyTime = model.getDate("lastreplytime");
        // An empty reply time becomes an empty string; otherwise it is formatted with the date
        // format of the Offer Letter's lastreplytime field.
        params.put("lastreplytime", lastReplyTime == null ? "" : HRInteDateTimeUtil.formatDate("tso_offerletter", "lastreplytime", lastReplyTime));
        // Reference fields are passed by name, or as an empty string when unset, while phone and
        // email go as raw strings that may be null.
        params.put("reportaddress", nameOf(model, "reportaddress"));
        params.put("contact", nameOf(model, "contact"));
        params.put("contactphone", model.getString("contactphone"));
        params.put("contactemail", model.getString("contactemail"));
    }

    /**
     * Reads the name of a referenced record, and gives an empty string when the reference is null.
     */
    private static String nameOf(DynamicObject model, String field) {
        return Optional.ofNullable(model.getDynamicObject(field)).map(data -> data.getString("name")).orElse("");
    }

    public static String getParentCache(IPageCache parentCache, String key) {
        return parentCache.get(key);
    }

    public static void putParentCache(IPageCache parentCache, String key, String value) {
        parentCache.put(key, value);
    }

    /**
     * @return 打开着的页面，没有时为null
     */
    public static IFormView getFormViewByCacheKey(String pageId) {
        // A null id returns null without touching the session; otherwise the page is looked up in
        // the current session.
        return pageId == null ? null : SessionManager.getCurrent().getView(pageId);
    }

    /**
     * Offer Letter的验证码：已有登录码时沿用，否则生成6位数字
     */
    public static String addVerifyCode(DynamicObject letter) {
        // An existing login code is kept, so sending again does not change it. Otherwise a number
        // from 0 to 999999 is drawn and zero-padded to six digits. Example: 4217 becomes "004217".
        String loginCode = letter.getString("logincode");
        return HRStringUtils.isNotEmpty(loginCode) ? loginCode
            : String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
    }

    /**
     * 在本页面容器中打开的页面
     */
    public static FormShowParameter getInContainerForm(String formId, String targetKey, Map<String, Object> params) {
        // The form is shown inside the container control named by targetKey, and params become the
        // new page's custom params.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParams(params);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(targetKey);
        return parameter;
    }
}
