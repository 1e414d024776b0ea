/*
 * Reads and saves attachments on the offer's attachment panel, and fills ${field} placeholders in
 * a letter template with offer values. One letter path reads the template's content_tag and looks
 * fields up directly on the entities. The other reads templatecontent_tag and uses a prebuilt
 * value map, merged with salary amounts from the salary system and extra template parameters. The
 * service is a stateless singleton.
 */
package kd.tsc.tso.business.domain.offer.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.service.offerLetter.DefaultOfferLetterTemplateBizService;
import kd.tsc.tspr.business.domain.rpc.impl.HsbsRpcServiceImpl;
import kd.tsc.tspr.common.dto.request.hsbs.QuerySalaryAmountReqDTO;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.fieldscm.CfgMsgFieldSchemeService;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferFieldsHelper;

/**
 * Offer附件，存在tso_social_offerbase的附件面板attachmentpanelap下
 */
public class OfferAttachmentService {

    private static final OfferAttachmentService INSTANCE = new OfferAttachmentService();

    public static OfferAttachmentService getInstance() {
        return INSTANCE;
    }

    /**
     * Offer已保存的附件，返回的列表可以追加
     */
    public List<Map<String, Object>> getOfferAttachment(Object offerId) {
        // Copying into a new ArrayList lets callers append without touching the list the helper
        // returned.
        return new ArrayList<>(AttachmentServiceHelper.getAttachments("tso_social_offerbase", offerId, "attachmentpanelap"));
    }

    /**
     * 把附件子页面(页面缓存offerAttachPageId)上传的附件保存到Offer
     *
     * @param offerId Offer的id，为0时取页面数据的id
     */
    public void saveAttachment(IFormView view, IDataModel model, Long offerId) {
        String attachmentPageId = view.getPageCache().get("offerAttachPageId");
        // With no cached page id, or with a page id whose view is not found, nothing is saved.
        IFormView attachmentView = HRStringUtils.isEmpty(attachmentPageId) ? null : view.getView(attachmentPageId);
        if (attachmentView == null) {
            return;
        }
        AttachmentPanel panel = attachmentView.getControl("attachmentpanelap");
        Map<String, Object> attachmentData = new HashMap<>(2);
        // The panel's data is keyed by its control key, which is the shape passed to
        // saveTempAttachments.
        attachmentData.put("attachmentpanelap", panel.getAttachmentData());
        // A null offerId throws when unboxed. A value of 0 falls back to the id of the model's
        // data entity.
        long pkId = offerId == 0L ? model.getDataEntity(true).getLong("id") : offerId;
        AttachmentServiceHelper.saveTempAttachments("tso_social_offerbase", pkId,
            view.getFormShowParameter().getAppId(), attachmentData);
    }

    /**
     * 用第一条数据的Offer Letter模板生成内容：模板中的占位符${字段}取第一条有该字段的数据的值，基础资料取名称
     */
    public String generateLetterContent(DynamicObject[] dataEntities) {
        // dataEntities needs at least one element, because the template is read from the first.
        // With no template the text is empty and the result is an empty string.
        DynamicObject template = dataEntities[0].getDynamicObject("template");
        // The pattern matches ${...} holding letters, digits, underscores and dots, so ${a.b}
        // captures a.b. Any other placeholder stays literal.
        Matcher matcher = Pattern.compile("\\$\\{([\\w.]+)}").matcher(template == null ? "" : template.getString("content_tag"));
        StringBuffer content = new StringBuffer();
        while (matcher.find()) {
            String field = matcher.group(1);
            // For a dotted field such as a.b, only the first segment a has to exist on an entity.
            // The first entity that has it supplies the value, even when that value is null.
            Object value = Arrays.stream(dataEntities).filter(data -> data.containsProperty(field.split("\\.")[0]))
                .map(data -> data.get(field)).findFirst().orElse(null);
            // A referenced base data object is shown by its name property.
            value = value instanceof DynamicObject ? ((DynamicObject) value).get("name") : value;
            // quoteReplacement stops $ and backslashes inside values from being read as group
            // references. A null value becomes an empty string.
            matcher.appendReplacement(content, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        // appendTail copies the text after the last placeholder, or the whole content when nothing
        // matched.
        matcher.appendTail(content);
        return content.toString();
    }

    /**
     * 用Offer的Offer Letter模板生成的内容
     */
    public String getOfferLetterContentByOffer(DynamicObject offer) {
        return generateLetterContent(new DynamicObject[]{offer});
    }

    /**
     * 薪酬系统中Offer的定薪：消息字段方案中的薪酬项(其id即模板字段)到带币种的金额
     */
    public Map<String, String> getSalaryMap(DynamicObject offer) {
        QuerySalaryAmountReqDTO request = new QuerySalaryAmountReqDTO();
        request.setOfferCode(offer.getString("number"));
        request.setOfferId(offer.getLong("id"));
        request.setFormId("tso_somk_offerbaseinfo");
        // The salary item ids come from the salary fields of the message field scheme. Each id is
        // also a placeholder name in the template.
        request.setSalaryIdList(CfgMsgFieldSchemeService.getInstance().getMsgTempFields("salary"));
        Map<String, String> salaryMap = new HashMap<>(16);
        // Each amount is prefixed with its currency and loses trailing zeros in plain notation, so
        // 5000.00 becomes 5000 after the currency. If an item id repeats, the last one wins.
        new HsbsRpcServiceImpl().querySalaryAmount(request).getResult().forEach(salary -> salaryMap.put(String.valueOf(
            salary.getSalaryStdItemId()), salary.getCurrency() + salary.getAmount().stripTrailingZeros().toPlainString()));
        return salaryMap;
    }

    /**
     * 用第一条数据的模板内容templatecontent_tag生成Offer Letter：占位符${字段}取各数据的字段值、薪酬和补充参数，没有值时为空
     */
    public String generateLetterContent(Map<String, String> salaryMap, DynamicObject[] dataEntities) {
        // The field map is built from all entities, and salary amounts then overwrite any key they
        // share with it.
        Map<String, String> values = OfferFieldsHelper.getOfferTemplateMap(Arrays.asList(dataEntities));
        values.putAll(salaryMap);
        // The template parameter service receives the same map, so any entries it adds also take
        // part in the replacement.
        new DefaultOfferLetterTemplateBizService().getOfferLetterTemplateParams(values, dataEntities);
        // Only the first entity's templatecontent_tag is used, so it must carry the template text.
        Matcher matcher = Pattern.compile("\\$\\{([\\w.]+)}").matcher(dataEntities[0].getString("templatecontent_tag"));
        StringBuffer content = new StringBuffer();
        while (matcher.find()) {
            // A placeholder with no entry in the map becomes an empty string.
            matcher.appendReplacement(content, Matcher.quoteReplacement(values.getOrDefault(matcher.group(1), "")));
        }
        matcher.appendTail(content);
        return content.toString();
    }

    /**
     * @param withSalary 是否填入薪酬系统中的定薪
     */
    public String generateLetterContent(Boolean withSalary, DynamicObject[] dataEntities) {
        // Only Boolean TRUE queries salary, and only for the first entity. Null or false passes an
        // empty map, so salary placeholders come out empty unless other entries fill them.
        return generateLetterContent(Boolean.TRUE.equals(withSalary) ? getSalaryMap(dataEntities[0]) : new HashMap<>(), dataEntities);
    }
}
