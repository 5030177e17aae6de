/*
 * Stand-in for the platform's RequestContext: one context for the process, with the current
 * user id (0 until setUserId sets it) and a trace id made once.
 */
package kd.bos.context;

import java.util.UUID;

public class RequestContext {
    private static final RequestContext CONTEXT = new RequestContext();
    private final String traceId = UUID.randomUUID().toString();
    private long currUserId;

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setUserId(String userId) {
        this.currUserId = Long.parseLong(userId);
    }

    public String getTraceId() {
        return traceId;
    }
}
