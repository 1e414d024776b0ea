/* Stand-in for the host platform: texts by resource key; this stand-in returns the given text, formatted with its arguments. */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
