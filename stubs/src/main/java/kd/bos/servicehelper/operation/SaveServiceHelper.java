/*
 * Stand-in for the platform's SaveServiceHelper: writes a bill's fields into the in-memory store
 * kept by QueryServiceHelper, storing the bill when it is not there yet.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

public class SaveServiceHelper {

    public static void update(DynamicObject bill) {
        DynamicObject stored = QueryServiceHelper.bills(bill.getEntityName())
                .computeIfAbsent(bill.getLong("id"), id -> new DynamicObject(bill.getEntityName()));
        stored.getValues().putAll(bill.getValues());
    }
}
