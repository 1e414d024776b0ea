/*
 * Loads the offer's stored attachments into the "attachmentpanelap" panel once data is bound. It
 * adds attachments cached by the parent page when the form is not in view status, then either
 * copies them as temporary attachments or fills in preview URLs before binding. Upload and remove
 * events from the same panel are routed back here. The page cache key "TampAttCache" plus the page
 * id links the steps: initAttachment stores the parent's cached JSON under it, and afterUpload
 * rewrites every entry's source and entity number there.
 */
package kd.tsc.tso.formplugin.web.offer;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tso.business.domain.attachment.AttachmentService;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.business.domain.offer.service.btnservice.copy.OfferCopyService;
import kd.tsc.tsrbd.business.utils.BizAttachmentUtil;

public class OfferAttachmentPlugin extends HRCoreBaseBillEdit implements UploadListener {
    private static final Log logger = LogFactory
        .getLog(OfferAttachmentPlugin.class);
    private static final String FILE_RESOURCE = "filesource";
    private static final String ENTITY_NUMBER = "entityNum";
    private static final String PREVIEW_URL = "previewurl";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering this plugin as the panel's upload listener is what makes afterUpload and
        // remove below get called.
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");
        attachmentPanel.addUploadListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after the base binding so the panel contents set here are the ones the user finally
        // sees.
        initAttachment();
    }

    /**
     * 初始化附件，将offer对应的附件加载到附件面板上
     */
    private void initAttachment() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // 1.得到id
        Object id = formShowParameter.getCustomParam("id");
        // Without an "id" custom parameter the panel is left unbound and nothing is cached.
        if (id == null) {
            return;
        }
        //2.根据offer id找到对应的附件
        List<Map<String, Object>> attachments = OfferAttachmentService.getInstance().getOfferAttachment(id);
        // Reads the parent view's page cache, so this form expects to be opened from a parent
        // view.
        IPageCache cache = this.getView().getParentView().getPageCache();
        // 查看态不读取缓存中的附件信息
        if (cache.get("CACHE_ATTACHMENT_PANEL") != null && !this.getView().getFormShowParameter().getStatus().equals(OperationStatus.VIEW)) {
            // The raw parent JSON is copied under this page's own key so that afterUpload can find
            // and rewrite it later. The list stored under "attachmentpanelap" is appended after
            // the stored offer attachments.
            this.getPageCache().put("TampAttCache" + this.getView().getPageId(), cache.get("CACHE_ATTACHMENT_PANEL"));
            Map<String, List<Map<String, Object>>> attachmentInfo = SerializationUtils.fromJsonString(cache.get("CACHE_ATTACHMENT_PANEL"), Map.class);
            attachments.addAll(attachmentInfo.get("attachmentpanelap"));
        }
        if (OfferCopyService.getInstance().isViewFromCopy(this.getView())) {
            // In the copy case the attachments are copied and saved as temporary ones, and the
            // Base64-serialized list is kept in this view's cache under "attachmentpanelap". This
            // branch does not fill preview URLs.
            List<Map<String, Object>> list = BizAttachmentUtil.copyAndSaveTempAttachments(attachments);
            this.getView().getPageCache().put("attachmentpanelap", SerializationUtils.serializeToBase64(list));
            AttachmentPanel attachmentpanel = this.getView().getControl("attachmentpanelap");
            attachmentpanel.bindData(list);
        } else {
            for (Map<String, Object> attachment : attachments) {
                // Only entries without a preview URL are changed, and each must carry a "url".
                // String.replace swaps every "download.do", so ".../download.do?id=1" becomes
                // ".../preview.do?id=1".
                if (!attachment.containsKey(PREVIEW_URL)) {
                    //填充预览url
                    String attUrl = attachment.get("url").toString();
                    attachment.put(PREVIEW_URL, attUrl.replace("download.do", "preview.do"));
                }
            }

            // 3.将附件列表set进panel
            AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");
            attachmentPanel.bindData(attachments);
        }
    }

    /**
     * 将附件信息缓存到缓存中
     *
     * @param evt
     */
    public void afterUpload(UploadEvent evt) {
        IPageCache cache = this.getView().getService(IPageCache.class);
        String cacheJsonString = cache.get("TampAttCache" + this.getView().getPageId());
        // Acts only when initAttachment stored parent data for this page; otherwise only the
        // default listener behaviour runs.
        if (!StringUtils.isEmpty(cacheJsonString)) {
            Map<String, List<Map<String, Object>>> attachmentInfo = updateAttachmentSource(cacheJsonString);
            cache.remove("TampAttCache" + this.getView().getPageId());
            // The rewritten map is stored back as JSON under the same page-specific key.
            cache.put("TampAttCache" + this.getView().getPageId(), SerializationUtils.toJsonString(attachmentInfo));
        }
        UploadListener.super.afterUpload(evt);
    }

    /**
     * 更新附件类型与附件对应实体
     *
     * @param cacheJsonString 缓存中的附件列表
     */
    private Map<String, List<Map<String, Object>>> updateAttachmentSource(String cacheJsonString) {
        // Map.replace changes only keys that already exist, so an entry without "filesource" or
        // "entityNum" does not gain them. Every entry in every list is set to the offer source
        // code and "tso_social_offerbase".
        Map<String, List<Map<String, Object>>> attachmentInfo = SerializationUtils.fromJsonString(cacheJsonString, Map.class);
        for (Map.Entry<String, List<Map<String, Object>>> stringObjectEntry : attachmentInfo.entrySet()) {
            for (Map<String, Object> stringObjectMap : stringObjectEntry.getValue()) {
                stringObjectMap.replace(FILE_RESOURCE, AttachmentService.AttachmentSource.OFFER.getCode());
                stringObjectMap.replace(ENTITY_NUMBER, "tso_social_offerbase");
            }
        }
        return attachmentInfo;
    }

    /**
     * Deletes each removed file from the "tso_social_offerbase" entity of the offer given by the
     * "id" custom parameter, which must hold a Long. Each element of the event's URLs must be a
     * Map carrying a "uid".
     */
    public void remove(UploadEvent evt) {
        //获取offer ID
        Long id = this.getView().getFormShowParameter().getCustomParam("id");
        Object[] urls = evt.getUrls();
        // 删除上传的文件
        for (Object url : urls) {
            Map attachMap = (Map) url;
            Object uid = attachMap.get("uid");
            AttachmentServiceHelper.remove("tso_social_offerbase", id, uid);
        }

    }
}
