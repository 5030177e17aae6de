/*
 * Stand-in for the platform's QFilter: conditions ("=" or "in") on properties of a DynamicObject,
 * joined by and. Numbers compare by value whatever their boxed type.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject row) {
        Object actual = row.get(property);
        boolean match;
        if ("=".equals(cp)) {
            match = same(actual, value);
        } else if ("in".equals(cp)) {
            match = ((Collection<?>) value).stream().anyMatch(v -> same(actual, v));
        } else {
            // Only "=" and "in" are evaluated here; any other compare throws. The platform's
            // QFilter also accepts compares such as ">" and "like".
            throw new IllegalArgumentException("unsupported compare: " + cp);
        }
        return match && ands.stream().allMatch(f -> f.test(row));
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return Objects.equals(a, b);
    }
}
