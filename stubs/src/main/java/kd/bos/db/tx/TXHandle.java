/*
 * Stand-in for the platform's TXHandle: the in-memory store writes at once, so there is nothing
 * to commit or roll back.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
