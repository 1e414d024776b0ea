/* Stand-in for the host platform: a query result read row by row, closed after use. */
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface DataSet extends Iterator<Row>, AutoCloseable {

    @Override
    void close();

    /** A result over rows already read, each a map of field to value. */
    static DataSet of(List<Map<String, Object>> rows) {
        Iterator<Map<String, Object>> iterator = rows.iterator();
        return new DataSet() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public Row next() {
                return iterator.next()::get;
            }

            @Override
            public void close() {
                // nothing to release
            }
        };
    }
}
