/*
 * Stand-in for the treasury framework's EmptyUtil: null, a blank string, an empty collection, map
 * or array, and a number equal to zero count as empty.
 */
package kd.tmc.fbp.common.util;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

public class EmptyUtil {

    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        } else if (value instanceof String) {
            return ((String) value).trim().isEmpty();
        } else if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        } else if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        } else if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        } else if (value instanceof Number) {
            return new BigDecimal(value.toString()).signum() == 0;
        }
        return false;
    }

    public static boolean isNoEmpty(Object value) {
        return !isEmpty(value);
    }
}
