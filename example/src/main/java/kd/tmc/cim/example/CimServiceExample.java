/*
 * Plays the host of the services: stores a few bills, runs the three consistency steps through
 * execute and both receipt write-back services through writeBack, and prints what results.
 */
package kd.tmc.cim.example;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.sdk.session.ec.ECGlobalSession;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cim.mservice.consistency.service.AbstractCimConsistencyService;
import kd.tmc.cim.mservice.consistency.service.DepositBillPushPayService;
import kd.tmc.cim.mservice.consistency.service.ReleaseBillPushRecService;
import kd.tmc.cim.mservice.consistency.service.RenevueBillPushRecService;
import kd.tmc.cim.mservice.recwriteback.DptRevenueRecBillWriteBackService;
import kd.tmc.cim.mservice.recwriteback.RedeemRecBillWriteBackService;
import kd.tmc.fbp.service.consistency.bean.RecPayConsistencyCtx;
import kd.tmc.fbp.service.recwriteback.AbstractRecBillWriteBackService;
import kd.tmc.fbp.service.recwriteback.RecBillWriteBackParam;

/**
 * Runs the consistency steps and receipt write-backs as their host does, on bills stored here
 * through SaveServiceHelper, and prints each response together with the bills the steps leave
 * behind.
 */
public class CimServiceExample {

    public static void main(String[] args) {
        // Currency id 1 is the id that writeBack puts on every receipt (setCurrencyId(1L)). The
        // revenue and redeem bills reference this object, so their currency matches the receipt's;
        // the tests refuse a mismatched currency with "币种".
        DynamicObject currency = bill("bd_currency", 1L, "C");
        // Runs for i = 1 and 2, giving ids 101–102, 201–202 and 301–302. These are the pairs that
        // consistency() builds from each firstId and firstId + 1.
        for (long i = 1; i <= 2; i++) {
            bill("cim_deposit", 100 + i, "C");
            bill("cim_release", 200 + i, "C");
            DynamicObject revenue = bill("cim_dptrevenue", 300 + i, "C");
            revenue.set("currency", currency);
            // 1000 equals the receipt amount set in writeBack. The tests refuse a receipt above a
            // revenue's actpreinstamt, for example 1000.01, with "金额".
            revenue.set("actpreinstamt", new BigDecimal("1000"));
            SaveServiceHelper.update(revenue);
        }
        DynamicObject redeem = bill("cim_redeem", 401L, "C");
        redeem.set("currency", currency);
        redeem.set("recamount", new BigDecimal("5000"));
        // Status C with a non-empty batchid, plus a receipt with matchFlag "0" and fromWriteOff
        // true, is the case where the tests expect a TransDetailBillLinkService registration. That
        // registration shows up in the list printed at the end.
        redeem.set("bankwriteoffstatus", "C");
        redeem.set("batchid", "WO-001");
        SaveServiceHelper.update(redeem);

        // Pay bills keep their source id on entry rows, so the deposit check queries
        // entry.e_sourcebillid. Receipts keep it on the header field sourcebillid.
        consistency(new DepositBillPushPayService(), "cim_deposit", 101L, "cas_paybill", "entry.e_sourcebillid");
        consistency(new ReleaseBillPushRecService(), "cim_release", 201L, "cas_recbill", "sourcebillid");
        consistency(new RenevueBillPushRecService(), "cim_dptrevenue", 301L, "cas_recbill", "sourcebillid");

        // get(0) relies on the revenue step above having produced a receipt for bill 301. Without
        // it, there is nothing to read.
        DynamicObject receipt = QueryServiceHelper.query("cas_recbill", "id,billno",
                new QFilter("sourcebillid", "=", 301L).toArray()).get(0);
        writeBack(new DptRevenueRecBillWriteBackService(), "cim_dptrevenue", 301L, receipt.getLong("id"),
                receipt.getString("billno"), "recbillno");
        // The redeem gets receipt id 501 and number SKD-501, which belong to no stored receipt.
        // Its printout also shows ispushrec, which save sets to true and delete sets back to
        // false.
        writeBack(new RedeemRecBillWriteBackService(), "cim_redeem", 401L, 501L, "SKD-501", "recbillno,ispushrec");
        // ECGlobalSession keeps every registration as {service name, param} in the order made.
        // This prints all registrations made during the run.
        for (Object[] registration : ECGlobalSession.getRegistrations()) {
            System.out.println("已注册 " + registration[0] + "：" + registration[1]);
        }
    }

    /**
     * Stores a bill whose billno is entityName-id. It returns the same object so callers can add
     * fields and save it again with SaveServiceHelper.update.
     */
    private static DynamicObject bill(String entityName, long id, String billStatus) {
        DynamicObject bill = new DynamicObject(entityName);
        bill.set("id", id);
        bill.set("billno", entityName + "-" + id);
        bill.set("billstatus", billStatus);
        SaveServiceHelper.update(bill);
        return bill;
    }

    private static void consistency(AbstractCimConsistencyService service, String entityName, long firstId,
                                    String targetEntity, String sourceField) {
        // Exactly two ids, firstId and firstId + 1, which must be bills that main has already
        // stored.
        List<Long> ids = Arrays.asList(firstId, firstId + 1);
        RecPayConsistencyCtx ctx = new RecPayConsistencyCtx();
        ctx.setBizEntityName(entityName);
        ctx.setBusinessIds(ids);
        // The response echoes businessType back; the tests expect it unchanged.
        ctx.setBusinessType(entityName + "_push");
        CommonParam param = new CommonParam();
        // The key names must be exactly these, as they are in the tests. The tests show currUserId
        // is applied only while the current user id is 0.
        param.put("RecPayConsistencyCtx", ctx);
        param.put("currUserId", 1001L);
        // lastReturn is null because each step runs on its own, not after an earlier step.
        System.out.println(service.getClass().getSimpleName() + " 响应：" + service.execute(param, null));
        // Lists every target bill whose source field holds one of the ids. The tests expect each
        // of them in status D.
        QueryServiceHelper.query(targetEntity, "id,billno,billstatus," + sourceField,
                new QFilter(sourceField, "in", ids).toArray()).forEach(bill -> System.out.println("  " + bill));
    }

    private static void writeBack(AbstractRecBillWriteBackService service, String entityName, long sourceBillId,
                                  long recBillId, String recBillNo, String fields) {
        RecBillWriteBackParam.RecBillInfo recBill = new RecBillWriteBackParam.RecBillInfo();
        recBill.setRecBillId(recBillId);
        recBill.setRecBillNo(recBillNo);
        recBill.setSourceBillId(sourceBillId);
        // matchFlag "0" with fromWriteOff true is the combination the tests accept for a
        // written-off redeem. fromWriteOff false on a written-off redeem is refused on save.
        recBill.setMatchFlag("0");
        recBill.setFromWriteOff(true);
        recBill.setCurrencyId(1L);
        recBill.setRecAmount(new BigDecimal("1000"));
        RecBillWriteBackParam param = new RecBillWriteBackParam();
        param.setRecBill(recBill);
        // One param runs through save, submit and delete in that order. After delete the tests
        // expect recbillno cleared, so the last printout shows it empty.
        for (String operate : Arrays.asList("save", "submit", "delete")) {
            param.setOperate(operate);
            service.writeBack(param);
            System.out.println(service.getClass().getSimpleName() + " " + operate + " 后："
                    + QueryServiceHelper.query(entityName, fields, new QFilter("id", "=", sourceBillId).toArray()));
        }
    }
}
