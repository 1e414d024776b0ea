/* Stand-in for the host platform: a part in a transaction; closing the outermost ends it. */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    public void markRollback() {
        TX.markRollback();
    }

    @Override
    public void close() {
        TX.end();
    }
}
