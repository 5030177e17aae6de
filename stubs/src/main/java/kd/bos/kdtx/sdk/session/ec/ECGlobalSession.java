/*
 * Stand-in for the platform's ECGlobalSession: keeps each registered service with its parameter,
 * where the host can read them, instead of running them in a global transaction.
 */
package kd.bos.kdtx.sdk.session.ec;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DBRoute;

public class ECGlobalSession {
    private static final List<Object[]> REGISTRATIONS = new ArrayList<>();

    public static void begin(String name, DBRoute route, boolean newSession) {
    }

    public static void setAsync(boolean async) {
    }

    public static void register(String cloud, String app, String serviceName, Object param) {
        REGISTRATIONS.add(new Object[]{serviceName, param});
    }

    /** Each registration as {service name, param}, in the order made. */
    public static List<Object[]> getRegistrations() {
        return REGISTRATIONS;
    }
}
