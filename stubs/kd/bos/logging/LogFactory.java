/* Stand-in for the host platform: hands out loggers that write through java.util.logging. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> owner) {
        Logger logger = Logger.getLogger(owner.getName());
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                // info writes at FINE, which default java.util.logging settings hide, so info
                // messages stay unseen.
                logger.log(Level.FINE, message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                logger.log(Level.WARNING, message, args);
            }

            @Override
            public void error(String message, Throwable error) {
                logger.log(Level.SEVERE, message, error);
            }

            @Override
            public void error(Throwable error) {
                logger.log(Level.SEVERE, String.valueOf(error), error);
            }
        };
    }
}
