/*
 * Stand-in for the platform's TX: opens a transaction on the in-memory store, which has none to
 * open, so the handle only marks its end.
 */
package kd.bos.db.tx;

public class TX {

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
