/*
 * Stand-in for the treasury framework's TmcOperateServiceHelper: runs the platform's bill
 * operations on the in-memory store. The push operations make a new receipt or payment bill from
 * each stored source bill; submit, audit, receivingrec and pay move a bill on from one status.
 * Every failure is raised as a KDBizException naming the bill.
 */
package kd.tmc.fbp.common.helper;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TmcOperateServiceHelper {
    private static final AtomicLong NEXT_ID = new AtomicLong(900000000000L);

    public static void execOperate(String operateKey, String entityName, Object[] ids, OperateOption option,
                                   boolean throwOnError) {
        for (Object id : ids) {
            long billId = ((Number) id).longValue();
            switch (operateKey) {
                case "push2rec":
                case "pushandsaverec":
                    push(entityName, billId, "cas_recbill");
                    break;
                case "pushandsavepaybill":
                    push(entityName, billId, "cas_paybill");
                    break;
                case "submit":
                    move(operateKey, entityName, billId, "A", "B");
                    break;
                case "audit":
                    move(operateKey, entityName, billId, "B", "C");
                    break;
                case "receivingrec":
                case "pay":
                    move(operateKey, entityName, billId, "C", "D");
                    break;
                default:
                    throw new KDBizException(String.format(ResManager.loadKDString("不支持的操作“%s”。",
                            "TmcOperateServiceHelper_0", "tmc-fbp-common"), operateKey));
            }
        }
    }

    private static void push(String entityName, long sourceId, String targetEntity) {
        if (!QueryServiceHelper.bills(entityName).containsKey(sourceId)) {
            throw new KDBizException(String.format(ResManager.loadKDString("源单“%1$s”（%2$s）不存在，不能下推。",
                    "TmcOperateServiceHelper_1", "tmc-fbp-common"), sourceId, entityName));
        }
        long id = NEXT_ID.incrementAndGet();
        DynamicObject target = new DynamicObject(targetEntity);
        target.set("id", id);
        target.set("billno", targetEntity + "-" + id);
        target.set("billstatus", "A");
        if ("cas_paybill".equals(targetEntity)) {
            DynamicObject row = new DynamicObject("entry");
            row.set("e_sourcebillid", sourceId);
            DynamicObjectCollection entry = new DynamicObjectCollection();
            entry.add(row);
            target.set("entry", entry);
        } else {
            target.set("sourcebillid", sourceId);
        }
        SaveServiceHelper.update(target);
    }

    private static void move(String operateKey, String entityName, long id, String from, String to) {
        DynamicObject bill = QueryServiceHelper.bills(entityName).get(id);
        if (bill == null || !from.equals(bill.getString("billstatus"))) {
            throw new KDBizException(String.format(ResManager.loadKDString("单据“%1$s”（%2$s）不存在或不是“%3$s”状态，不能执行“%4$s”。",
                    "TmcOperateServiceHelper_2", "tmc-fbp-common"), id, entityName, from, operateKey));
        }
        bill.set("billstatus", to);
    }
}
