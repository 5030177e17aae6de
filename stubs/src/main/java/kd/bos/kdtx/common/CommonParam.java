/*
 * Stand-in for the platform's CommonParam: the string-keyed parameter of a distributed transaction.
 */
package kd.bos.kdtx.common;

import java.util.HashMap;

public class CommonParam extends HashMap<String, Object> {
}
