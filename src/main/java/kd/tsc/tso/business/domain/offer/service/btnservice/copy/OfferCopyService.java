/*
 * Tells whether a form was opened by the copy action, reading only the page's custom parameters.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.copy;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * 复制Offer
 */
public class OfferCopyService {

    private static final OfferCopyService INSTANCE = new OfferCopyService();

    public static OfferCopyService getInstance() {
        return INSTANCE;
    }

    /**
     * 页面是否由复制打开：复制出的Offer带有源Offer（copyfrom），其子页面带有iscopy
     */
    public boolean isViewFromCopy(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        // iscopy must be the Boolean true itself; a string "true" does not count, while any
        // non-null copyfrom does.
        return parameter.getCustomParam("copyfrom") != null || Boolean.TRUE.equals(parameter.getCustomParam("iscopy"));
    }
}
