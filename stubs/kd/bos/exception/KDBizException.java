/* Stand-in for the host platform: a business error; the host shows its message to the user. */
package kd.bos.exception;

import java.text.MessageFormat;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }

    public KDBizException(ErrorCode errorCode, Object... args) {
        super(MessageFormat.format(errorCode.getMessage(), args));
    }
}
