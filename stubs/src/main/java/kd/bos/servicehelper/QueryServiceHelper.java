/*
 * Stand-in for the platform's QueryServiceHelper, and the one in-memory store of bills by entity
 * name and id behind all the stand-in service helpers. query gives flat rows holding the selected
 * fields under their names as written; a field inside an entry collection ("entry.e_sourcebillid")
 * gives one row per entry row, and a filter on it applies per row.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    private static final Map<String, Map<Long, DynamicObject>> STORE = new HashMap<>();

    /** The stored bills of one entity by id. */
    public static Map<Long, DynamicObject> bills(String entityName) {
        return STORE.computeIfAbsent(entityName, k -> new LinkedHashMap<>());
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        String[] fields = Arrays.stream(selectFields.split(",")).map(String::trim).toArray(String[]::new);
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject bill : bills(entityName).values()) {
            for (DynamicObject row : rows(bill, fields)) {
                if (Arrays.stream(filters).allMatch(filter -> filter.test(row))) {
                    DynamicObject flat = new DynamicObject(entityName);
                    for (String field : fields) {
                        flat.set(field, row.get(field));
                    }
                    result.add(flat);
                }
            }
        }
        return result;
    }

    /**
     * The bill itself, or, when a field names an entry collection of it, one row per entry row
     * holding the bill's values and the entry row's under "entry.name".
     */
    private static List<DynamicObject> rows(DynamicObject bill, String[] fields) {
        for (String field : fields) {
            int dot = field.indexOf('.');
            Object entries = dot < 0 ? null : bill.get(field.substring(0, dot));
            if (entries instanceof DynamicObjectCollection) {
                String prefix = field.substring(0, dot + 1);
                List<DynamicObject> rows = new ArrayList<>();
                for (DynamicObject entry : (DynamicObjectCollection) entries) {
                    DynamicObject row = new DynamicObject(bill.getEntityName());
                    row.getValues().putAll(bill.getValues());
                    entry.getValues().forEach((name, value) -> row.set(prefix + name, value));
                    rows.add(row);
                }
                return rows;
            }
        }
        return Collections.singletonList(bill);
    }
}
