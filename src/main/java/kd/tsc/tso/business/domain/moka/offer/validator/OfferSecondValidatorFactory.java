/*
 * Builds a second validator from a class name by reflection, creating a new instance on each call
 * through the no-argument constructor.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 按类名创建二次校验器
 */
public final class OfferSecondValidatorFactory {

    private static final Log LOGGER = LogFactory.getLog(OfferSecondValidatorFactory.class);

    private OfferSecondValidatorFactory() {
    }

    /**
     * @param className 校验器的全类名，未传时为"null"
     * @return 校验器，类名为空或找不到时为null
     */
    public static SecondValidatorInterface getSecondValidatorInterface(String className) {
        // Null, blank text and the literal text "null" all mean no validator, so callers get null
        // rather than an error.
        if (className == null || className.trim().isEmpty() || "null".equals(className)) {
            return null;
        }
        try {
            Class<?> validatorClass = Class.forName(className);
            // A class that exists but does not implement the interface also gives null, and
            // nothing is logged.
            if (!SecondValidatorInterface.class.isAssignableFrom(validatorClass)) {
                return null;
            }
            return (SecondValidatorInterface) validatorClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            LOGGER.error("second validator not found: " + className, e);
            return null;
        }
    }
}
