/* Stand-in for the host platform: the proxy of an extension point. */
package kd.hr.hbp.business.service.diff;

public final class HRPlugInProxyFactory {

    private HRPlugInProxyFactory() {
    }

    public static <T> HRPluginProxy<T> create(T defaultService, Class<T> type, String extensionPoint, Object filter) {
        return new HRPluginProxy<>(defaultService);
    }
}
