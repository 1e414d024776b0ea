/* Stand-in for the host platform: calls the extensions installed for an extension point, or the default service. */
package kd.hr.hbp.business.service.diff;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final T defaultService;

    HRPluginProxy(T defaultService) {
        this.defaultService = defaultService;
    }

    /** No extension can be installed here, so the default service answers. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        return Collections.singletonList(call.apply(defaultService));
    }
}
