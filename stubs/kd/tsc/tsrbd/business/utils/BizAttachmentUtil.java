/* Replacement of the tsrbd app: copies of stored attachments as temporary uploads, for a copied bill. */
package kd.tsc.tsrbd.business.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.DataStore;

public final class BizAttachmentUtil {

    private BizAttachmentUtil() {
    }

    /** Each file copied under a new temporary uid and url; the stored files stay as they are. */
    public static List<Map<String, Object>> copyAndSaveTempAttachments(List<Map<String, Object>> attachments) {
        List<Map<String, Object>> copies = new ArrayList<>();
        for (Map<String, Object> attachment : attachments) {
            Map<String, Object> copy = new HashMap<>(attachment);
            String uid = "rc-upload-" + DataStore.get().newId();
            copy.put("uid", uid);
            copy.put("url", "tempfile/download.do?id=" + uid);
            copy.put("previewurl", "tempfile/preview.do?id=" + uid);
            copies.add(copy);
        }
        return copies;
    }
}
