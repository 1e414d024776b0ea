/* Stand-in for the host platform: the application caches, by application key, kept in memory. */
package kd.bos.entity.cache;

import java.util.HashMap;
import java.util.Map;

public final class AppCache {

    private static final Map<String, Map<String, Object>> CACHES = new HashMap<>();

    private AppCache() {
    }

    public static IAppCache get(String appKey) {
        Map<String, Object> cache = CACHES.computeIfAbsent(appKey, key -> new HashMap<>());
        return new IAppCache() {
            @Override
            public void put(String key, Object value) {
                cache.put(key, value);
            }

            @Override
            public <T> T get(String key, Class<T> type) {
                return type.cast(cache.get(key));
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    public static void reset() {
        CACHES.clear();
    }
}
