package kd.tsc.tso.business.domain.moka.offer.validator;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;

/**
 * 弹窗确认前对Offer的二次校验
 */
public interface SecondValidatorInterface {

    /**
     * 校验不通过时取消操作并提示
     *
     * @param view 弹窗
     * @param args 弹窗确认操作的事件
     * @param operateKey 弹窗确认操作的标识
     */
    void doValidator(IFormView view, BeforeDoOperationEventArgs args, String operateKey);
}
