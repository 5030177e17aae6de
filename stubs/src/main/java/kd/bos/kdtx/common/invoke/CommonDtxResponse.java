/*
 * Stand-in for the platform's CommonDtxResponse: a string-keyed response of a distributed-transaction step.
 */
package kd.bos.kdtx.common.invoke;

import java.util.HashMap;

public class CommonDtxResponse extends HashMap<String, Object> implements DtxResponse {
}
