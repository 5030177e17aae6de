/*
 * Stand-in for the platform's DtxResponse: what a distributed-transaction step returns.
 */
package kd.bos.kdtx.common.invoke;

public interface DtxResponse {
}
