/*
 * Stand-in for the platform's EventualConsistencyService: the base of a step that the
 * distributed-transaction framework calls through execute.
 */
package kd.bos.kdtx.sdk.api;

import kd.bos.kdtx.common.invoke.DtxResponse;

public abstract class EventualConsistencyService {

    public abstract DtxResponse execute(Object param, Object lastReturn);
}
