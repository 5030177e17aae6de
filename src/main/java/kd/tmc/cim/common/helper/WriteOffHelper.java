/*
 * Helpers for the bank write-off of bills.
 */
package kd.tmc.cim.common.helper;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BankWriteOffStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class WriteOffHelper {

    /** Whether the stored bill is still written off in the batch, read anew rather than from a copy. */
    public static boolean isWriteOff(String entityName, long billId, String batchId) {
        if (EmptyUtil.isEmpty(batchId)) {
            return false;
        }
        QFilter filter = new QFilter("id", "=", billId)
                .and("bankwriteoffstatus", "=", BankWriteOffStatusEnum.C.getValue())
                .and("batchid", "=", batchId);
        return !QueryServiceHelper.query(entityName, "id", filter.toArray()).isEmpty();
    }
}
