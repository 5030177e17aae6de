/*
 * Stand-in for the treasury framework's TmcDataServiceHelper: loads copies of the stored bills
 * that match the filters, holding id and the selected fields (the whole reference for a dotted
 * field). Bills come in the order they were stored.
 */
package kd.tmc.fbp.common.helper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TmcDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return load(entityName, selectFields, filters, "", -1);
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        return QueryServiceHelper.bills(entityName).values().stream()
                .filter(bill -> Arrays.stream(filters).allMatch(filter -> filter.test(bill)))
                .limit(top < 0 ? Long.MAX_VALUE : top)
                .map(bill -> copy(bill, selectFields))
                .toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectFields) {
        DynamicObject[] bills = load(entityName, selectFields, new QFilter("id", "=", pk).toArray());
        return bills.length == 0 ? null : bills[0];
    }

    private static DynamicObject copy(DynamicObject bill, String selectFields) {
        DynamicObject copy = new DynamicObject(bill.getEntityName());
        copy.set("id", bill.get("id"));
        for (String field : selectFields.split(",")) {
            String name = field.trim().split("\\.")[0];
            copy.set(name, bill.get(name));
        }
        return copy;
    }
}
