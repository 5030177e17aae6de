/*
 * Stand-in for the platform's DynamicObject: a bill or row of one entity, with values by property
 * name. A dotted name such as "currency.id" reads through the referenced DynamicObject unless the
 * object holds that exact key.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (values.containsKey(name) || dot < 0) {
            return values.get(name);
        }
        Object ref = values.get(name.substring(0, dot));
        return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(get(name));
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
