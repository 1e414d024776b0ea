/* Stand-in for the host platform: an application-wide cache. */
package kd.bos.entity.cache;

public interface IAppCache {

    void put(String key, Object value);

    <T> T get(String key, Class<T> type);

    void remove(String key);
}
