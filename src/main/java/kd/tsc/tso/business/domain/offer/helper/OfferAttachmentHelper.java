/*
 * Names the letter entity and attachment panel where generated Offer Letter files are kept, and
 * removes earlier files from that panel. OfferAdviceBizHelper calls the delete just before saving
 * a new file.
 */
package kd.tsc.tso.business.domain.offer.helper;

import kd.bos.servicehelper.AttachmentServiceHelper;

/**
 * Offer Letter生成的文件，存在tso_offerletter的附件面板attachmentpanel_offerletter下
 */
public final class OfferAttachmentHelper {

    public static final String LETTER_ENTITY = "tso_offerletter";
    public static final String LETTER_ATTACHMENT_KEY = "attachmentpanel_offerletter";

    private static final OfferAttachmentHelper INSTANCE = new OfferAttachmentHelper();

    public static OfferAttachmentHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 删除Offer Letter之前生成的文件
     */
    public void deleteOldDataIfExist(Long letterId) {
        // Removes each attachment found on the panel one at a time by its uid, and does nothing
        // when none is found.
        AttachmentServiceHelper.getAttachments(LETTER_ENTITY, letterId, LETTER_ATTACHMENT_KEY)
            .forEach(file -> AttachmentServiceHelper.remove(LETTER_ENTITY, letterId, file.get("uid")));
    }
}
