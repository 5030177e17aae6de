/*
 * Helpers for deposit bills.
 */
package kd.tmc.cim.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

public class DepositHelper {
    /** The financial institution type code of a settlement center. */
    public static final String SETTLE_CENTER_FINORG_TYPE = "settlecenter";

    /** Whether the bill's financial institution (finorginfo) is a settlement center. */
    public static boolean isSettleCenterBill(DynamicObject bill) {
        return SETTLE_CENTER_FINORG_TYPE.equals(bill.getString("finorginfo.finorgtype"));
    }
}
