/*
 * Checks whether a deposit revenue bill or a redeem bill may take a receipt bill: each check gives
 * "" when it may, else the message that names the bill.
 */
package kd.tmc.cim.common.helper;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

public class PushRecBillVerifyHelper {

    public static String verifyDptRevenueBill(DynamicObject bill, String innerAutoPushFlag, Set<Long> releaseSet) {
        String billNo = bill.getString("billno");
        if (!"C".equals(bill.getString("billstatus"))) {
            return String.format(ResManager.loadKDString("收益单“%s”未审核，不能生成收款单。",
                    "PushRecBillVerifyHelper_0", "tmc-cim-common"), billNo);
        }
        // Initial and history bills are settled outside the system.
        if (bill.getBoolean("isinit") || bill.getBoolean("ishistorybuild")) {
            return String.format(ResManager.loadKDString("收益单“%s”为期初或历史单据，不能生成收款单。",
                    "PushRecBillVerifyHelper_1", "tmc-cim-common"), billNo);
        }
        // Received together with its release, unless the settlement center pushes it itself.
        if (releaseSet.contains(bill.getLong("srcreleaseid")) && !"true".equals(innerAutoPushFlag)) {
            return String.format(ResManager.loadKDString("收益单“%s”随解活单转存收款，不能单独生成收款单。",
                    "PushRecBillVerifyHelper_2", "tmc-cim-common"), billNo);
        }
        return "";
    }

    public static String verifyRedeemBill(DynamicObject bill) {
        String billNo = bill.getString("billno");
        if (!"C".equals(bill.getString("billstatus"))) {
            return String.format(ResManager.loadKDString("理财赎回单“%s”未审核，不能生成收款单。",
                    "PushRecBillVerifyHelper_3", "tmc-cim-common"), billNo);
        }
        if (bill.getBoolean("isinit")) {
            return String.format(ResManager.loadKDString("理财赎回单“%s”为期初单据，不能生成收款单。",
                    "PushRecBillVerifyHelper_4", "tmc-cim-common"), billNo);
        }
        // A renewed redeem receives no money.
        if (bill.getBoolean("isrenewal")) {
            return String.format(ResManager.loadKDString("理财赎回单“%s”已续期，无需生成收款单。",
                    "PushRecBillVerifyHelper_5", "tmc-cim-common"), billNo);
        }
        return "";
    }
}
