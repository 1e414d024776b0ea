/*
 * An unchecked exception that signals an invalid offer login link and carries only a message.
 */
package kd.tsc.tso.common.exception;

/**
 * Offer登录链接无效：参数缺失或与Offer Letter不符，或Offer Letter已失效
 */
public class OfferInvalidException extends RuntimeException {

    public OfferInvalidException(String message) {
        super(message);
    }
}
