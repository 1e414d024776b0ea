/*
 * Defines the attachment source codes; each constant carries a fixed string code, and its getter
 * returns that code unchanged.
 */
package kd.tsc.tso.business.domain.attachment;

/**
 * 附件
 */
public class AttachmentService {

    /**
     * 附件来源，记在附件的filesource中
     */
    public enum AttachmentSource {

        /** Offer附件 */
        OFFER("offer");

        private final String code;

        AttachmentSource(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
