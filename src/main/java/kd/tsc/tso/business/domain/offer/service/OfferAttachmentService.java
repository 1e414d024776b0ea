package kd.tsc.tso.business.domain.offer.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.AttachmentServiceHelper;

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
        return new ArrayList<>(AttachmentServiceHelper.getAttachments("tso_social_offerbase", offerId, "attachmentpanelap"));
    }
}
