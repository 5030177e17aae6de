/*
 * Tests of the consistency steps and the receipt write-back services, run as the host runs them
 * (execute and writeBack) on bills each test stores under its own ids.
 */
package kd.tmc.cim.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.sdk.session.ec.ECGlobalSession;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cim.common.helper.DepositHelper;
import kd.tmc.cim.mservice.consistency.service.AbstractCimConsistencyService;
import kd.tmc.cim.mservice.consistency.service.DepositBillPushPayService;
import kd.tmc.cim.mservice.consistency.service.ReleaseBillPushRecService;
import kd.tmc.cim.mservice.consistency.service.RenevueBillPushRecService;
import kd.tmc.cim.mservice.recwriteback.DptRevenueRecBillWriteBackService;
import kd.tmc.cim.mservice.recwriteback.RedeemRecBillWriteBackService;
import kd.tmc.fbp.service.consistency.bean.RecPayConsistencyCtx;
import kd.tmc.fbp.service.recwriteback.AbstractRecBillWriteBackService;
import kd.tmc.fbp.service.recwriteback.RecBillWriteBackParam;
import kd.tmc.fbp.service.writeoff.bean.WriteOffParam;

/**
 * Each stored bill and receipt takes a fresh id from nextId. ECGlobalSession registrations and
 * RequestContext are single and shared by all tests, which is why registered() filters on the
 * receipt id.
 */
class CimServiceTest {
    /**
     * Id 7 matches setCurrencyId(7L) in receipt(). If either changes, every revenue write-back is
     * refused with "币种".
     */
    private static final DynamicObject CURRENCY = new DynamicObject("bd_currency");
    /**
     * Used as both the bill amount and the receipt amount, so receipts made by receipt() never
     * exceed the bill.
     */
    private static final BigDecimal AMOUNT = new BigDecimal("1000");
    /**
     * Shared by store() and receipt(), so no bill and receipt share an id. ++nextId before use
     * means the first id handed out is 10001.
     */
    private static long nextId = 10000L;

    static {
        CURRENCY.set("id", 7L);
    }

    @Test
    void depositBillsArePushedToPaidPayBills() {
        // The deposit step writes its source id onto pay-bill entry rows. The expected
        // transBillEntity is ifm_transhandlebill, the same as for releases.
        pushAndCheck(new DepositBillPushPayService(), "cas_paybill", "entry.e_sourcebillid", "ifm_transhandlebill");
    }

    @Test
    void releaseBillsArePushedToReceivedRecBills() {
        pushAndCheck(new ReleaseBillPushRecService(), "cas_recbill", "sourcebillid", "ifm_transhandlebill");
    }

    @Test
    void revenueBillsArePushedToReceivedRecBills() {
        // Revenue is the one step expecting ifm_rectransbill instead of ifm_transhandlebill.
        pushAndCheck(new RenevueBillPushRecService(), "cas_recbill", "sourcebillid", "ifm_rectransbill");
    }

    @Test
    void existingReceiptsAreDrivenOnAndOnlyMissingOnesPushed() {
        // Four releases get one receipt each, in status A, B, C and D ("ABCD".substring(i, i +
        // 1)). statuses gives one entry per receipt, so four D's mean every existing receipt was
        // driven on and none was duplicated.
        List<Long> ids = Arrays.asList(store("cim_release", "C"), store("cim_release", "C"),
                store("cim_release", "C"), store("cim_release", "C"));
        for (int i = 0; i < ids.size(); i++) {
            store("cas_recbill", "ABCD".substring(i, i + 1), "sourcebillid", ids.get(i));
        }
        execute(new ReleaseBillPushRecService(), "cim_release", null, ids);
        assertEquals(Arrays.asList("D", "D", "D", "D"), statuses("cas_recbill", "sourcebillid", ids));

        // The second round has one receipt at D, one at B and one release with none. Exactly three
        // D's mean only the third release got a new receipt.
        List<Long> some = Arrays.asList(store("cim_release", "C"), store("cim_release", "C"), store("cim_release", "C"));
        store("cas_recbill", "D", "sourcebillid", some.get(0));
        store("cas_recbill", "B", "sourcebillid", some.get(1));
        execute(new ReleaseBillPushRecService(), "cim_release", null, some);
        assertEquals(Arrays.asList("D", "D", "D"), statuses("cas_recbill", "sourcebillid", some));
    }

    @Test
    void payBillWithTwoEntryRowsIsPaidOnce() {
        List<Long> ids = Arrays.asList(store("cim_deposit", "C"), store("cim_deposit", "C"));
        // One pay bill whose two entry rows point at the first two deposits. The third deposit in
        // withMissing has no pay bill yet.
        DynamicObjectCollection entry = new DynamicObjectCollection();
        for (Long id : ids) {
            DynamicObject row = new DynamicObject("entry");
            row.set("e_sourcebillid", id);
            entry.add(row);
        }
        long payBillId = store("cas_paybill", "C", "entry", entry);
        List<Long> withMissing = Arrays.asList(ids.get(0), ids.get(1), store("cim_deposit", "C"));
        execute(new DepositBillPushPayService(), "cim_deposit", null, withMissing);
        assertEquals(Arrays.asList("D", "D", "D"), statuses("cas_paybill", "entry.e_sourcebillid", withMissing));
        // Reads the shared pay bill by its own id and checks it reached D. The per-source list
        // above can't show whether it was paid once.
        assertEquals("D", QueryServiceHelper.bills("cas_paybill").get(payBillId).getString("billstatus"));
    }

    @Test
    void missingSourceBillFailsAndLeavesResponseEmpty() throws Exception {
        AbstractCimConsistencyService service = new RenevueBillPushRecService();
        assertThrows(KDBizException.class,
                () -> execute(service, "cim_dptrevenue", null, Arrays.asList(++nextId)));
        // Reads the private field named response by reflection; renaming that field breaks this
        // test with NoSuchFieldException. The failed run must leave the field empty.
        Field response = AbstractCimConsistencyService.class.getDeclaredField("response");
        response.setAccessible(true);
        assertTrue(((Map<?, ?>) response.get(service)).isEmpty());
    }

    @Test
    void currentUserIsTakenFromParamOnlyWhenNoneIsSet() {
        // RequestContext is one per process, so the user is reset to 0 first. The first run sets
        // 77 from the param; the second keeps 77 because a user is already set. The order of the
        // two runs matters.
        RequestContext.get().setUserId("0");
        execute(new ReleaseBillPushRecService(), "cim_release", 77L, Arrays.asList(store("cim_release", "C")));
        assertEquals(77L, RequestContext.get().getCurrUserId());
        execute(new ReleaseBillPushRecService(), "cim_release", 88L, Arrays.asList(store("cim_release", "C")));
        assertEquals(77L, RequestContext.get().getCurrUserId());
    }

    @Test
    void revenueReceiptNumberIsWrittenBackAndCleared() {
        long revenueId = revenue("C");
        RecBillWriteBackParam param = receipt(revenueId);
        for (String operate : Arrays.asList("save", "submit")) {
            // Clears recbillno on the stored bill before each of save and submit, so each
            // operation has to write the number anew.
            QueryServiceHelper.bills("cim_dptrevenue").get(revenueId).set("recbillno", null);
            param.setOperate(operate);
            new DptRevenueRecBillWriteBackService().writeBack(param);
            assertEquals(param.getRecBill().getRecBillNo(), field("cim_dptrevenue", revenueId, "recbillno"));
        }
        param.setOperate("delete");
        new DptRevenueRecBillWriteBackService().writeBack(param);
        assertNull(field("cim_dptrevenue", revenueId, "recbillno"));
    }

    @Test
    void redeemReceiptIsWrittenBackAndReset() {
        long redeemId = redeem();
        RecBillWriteBackParam param = receipt(redeemId);
        new RedeemRecBillWriteBackService().writeBack(param);
        assertEquals(param.getRecBill().getRecBillNo(), field("cim_redeem", redeemId, "recbillno"));
        // Save sets ispushrec to TRUE, and delete sets it to FALSE rather than null.
        assertEquals(Boolean.TRUE, field("cim_redeem", redeemId, "ispushrec"));
        param.setOperate("delete");
        new RedeemRecBillWriteBackService().writeBack(param);
        assertNull(field("cim_redeem", redeemId, "recbillno"));
        assertEquals(Boolean.FALSE, field("cim_redeem", redeemId, "ispushrec"));
    }

    @Test
    void writtenOffRedeemRegistersWriteOffLink() {
        // A redeem in status C with batch B-1 and a write-off receipt with matchFlag "0" must give
        // exactly one link registration. That registration names cim_redeem, cas_recbill and the
        // batch.
        RecBillWriteBackParam param = receipt(redeem("bankwriteoffstatus", "C", "batchid", "B-1"));
        new RedeemRecBillWriteBackService().writeBack(param);
        List<WriteOffParam> registered = registered(param.getRecBill().getRecBillId());
        assertEquals(1, registered.size());
        assertEquals("cim_redeem", registered.get(0).getBillType());
        assertEquals("cas_recbill", registered.get(0).getGenType());
        assertEquals("B-1", registered.get(0).getBatchId());
    }

    @Test
    void revenueValidationRefusesBillsThatTakeNoReceipt() {
        // Refused in turn for status B ("未审核"), isinit ("期初") and a redeem_revenue whose release
        // has accepttransfer ("随解活单"). The same case passes when finorginfo has the
        // settlement-center type.
        refused(new DptRevenueRecBillWriteBackService(), receipt(revenue("B")), "未审核");
        refused(new DptRevenueRecBillWriteBackService(), receipt(revenue("C", "isinit", true)), "期初");
        long releaseId = store("cim_release", "C", "accepttransfer", true);
        long transferred = revenue("C", "revenuesort", "redeem_revenue", "srcreleaseid", releaseId);
        refused(new DptRevenueRecBillWriteBackService(), receipt(transferred), "随解活单");
        DynamicObject center = new DynamicObject("bd_finorginfo");
        center.set("finorgtype", DepositHelper.SETTLE_CENTER_FINORG_TYPE);
        long centerBill = revenue("C", "revenuesort", "redeem_revenue", "srcreleaseid", releaseId, "finorginfo", center);
        new DptRevenueRecBillWriteBackService().writeBack(receipt(centerBill));

        RecBillWriteBackParam otherCurrency = receipt(revenue("C"));
        otherCurrency.getRecBill().setCurrencyId(8L);
        // Currency 8 against the bill's 7 is refused.
        refused(new DptRevenueRecBillWriteBackService(), otherCurrency, "币种");
        RecBillWriteBackParam tooMuch = receipt(revenue("C"));
        tooMuch.getRecBill().setRecAmount(new BigDecimal("1000.01"));
        // 1000.01 exceeds the bill's 1000 by one cent, so it is refused.
        refused(new DptRevenueRecBillWriteBackService(), tooMuch, "金额");
    }

    @Test
    void redeemValidationAndWriteOffConditions() {
        refused(new RedeemRecBillWriteBackService(), receipt(redeem("isrenewal", true)), "续期");

        long writtenOff = redeem("bankwriteoffstatus", "C", "batchid", "B-2");
        RecBillWriteBackParam notFromWriteOff = receipt(writtenOff);
        notFromWriteOff.getRecBill().setFromWriteOff(false);
        // The message names the operation ("保存") and the billno in store()'s format,
        // cim_redeem-id.
        refused(new RedeemRecBillWriteBackService(), notFromWriteOff, "“保存”失败，理财赎回单“cim_redeem-" + writtenOff + "”");

        RecBillWriteBackParam otherFlag = receipt(redeem("bankwriteoffstatus", "C", "batchid", "B-3"));
        otherFlag.getRecBill().setMatchFlag("1");
        // matchFlag "1" gives no error, but it also registers no link.
        new RedeemRecBillWriteBackService().writeBack(otherFlag);
        assertTrue(registered(otherFlag.getRecBill().getRecBillId()).isEmpty());
        // An empty batchid also registers nothing, as WriteOffHelper.isWriteOff gives false for an
        // empty batch.
        RecBillWriteBackParam noBatch = receipt(redeem("bankwriteoffstatus", "C", "batchid", ""));
        new RedeemRecBillWriteBackService().writeBack(noBatch);
        assertTrue(registered(noBatch.getRecBill().getRecBillId()).isEmpty());
    }

    private static void pushAndCheck(AbstractCimConsistencyService service, String target, String sourceField,
                                     String transBillEntity) {
        // Any entity name works here. businessType becomes "src_bill_push" and is checked below.
        List<Long> ids = Arrays.asList(store("src_bill", "C"), store("src_bill", "C"));
        Map<?, ?> response = execute(service, "src_bill", null, ids);
        assertEquals(Arrays.asList("D", "D"), statuses(target, sourceField, ids));
        // The ids are expected in a bracketed, comma-separated form with no spaces, for example
        // [10001,10002].
        assertEquals("[" + ids.get(0) + "," + ids.get(1) + "]", response.get("businessIdStr"));
        assertEquals(transBillEntity, response.get("transBillEntity"));
        assertEquals("src_bill_push", response.get("businessType"));
        // The stub makes one trace id per process, so this is the same value in every test.
        assertEquals(RequestContext.get().getTraceId(), response.get("traceId"));
    }

    private static Map<?, ?> execute(AbstractCimConsistencyService service, String entityName, Object currUserId,
                                     List<Long> ids) {
        RecPayConsistencyCtx ctx = new RecPayConsistencyCtx();
        ctx.setBizEntityName(entityName);
        ctx.setBusinessIds(ids);
        ctx.setBusinessType(entityName + "_push");
        CommonParam param = new CommonParam();
        param.put("RecPayConsistencyCtx", ctx);
        // currUserId may be null. That leaves the key present with a null value.
        param.put("currUserId", currUserId);
        // The cast holds only while the returned DtxResponse is a Map, as CommonDtxResponse is.
        return (Map<?, ?>) service.execute(param, null);
    }

    /** The statuses of the target bills of the source ids, one per target bill, in store order. */
    private static List<String> statuses(String target, String sourceField, List<Long> ids) {
        return QueryServiceHelper.query(target, "billstatus," + sourceField, new QFilter(sourceField, "in", ids).toArray())
                .stream().map(bill -> bill.getString("billstatus")).collect(Collectors.toList());
    }

    /**
     * values are name/value pairs. An odd count throws ArrayIndexOutOfBoundsException, and a
     * non-String name throws ClassCastException. The method returns the id it just used.
     */
    private static long store(String entityName, String billStatus, Object... values) {
        DynamicObject bill = new DynamicObject(entityName);
        bill.set("id", ++nextId);
        bill.set("billno", entityName + "-" + nextId);
        bill.set("billstatus", billStatus);
        for (int i = 0; i < values.length; i += 2) {
            bill.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.update(bill);
        return nextId;
    }

    private static long revenue(String billStatus, Object... values) {
        // The defaults come first, so a later pair in values with the same name overwrites them.
        return store("cim_dptrevenue", billStatus, Stream.concat(Stream.of("currency", CURRENCY, "actpreinstamt",
                AMOUNT), Arrays.stream(values)).toArray());
    }

    private static long redeem(Object... values) {
        // Status is always C, and bankwriteoffstatus defaults to "A" (not written off). Passing
        // "C" together with a batchid makes the redeem written off.
        return store("cim_redeem", "C", Stream.concat(Stream.of("currency", CURRENCY, "recamount", AMOUNT,
                "bankwriteoffstatus", "A"), Arrays.stream(values)).toArray());
    }

    /** A save of a new receipt of the source bill, made by write-off, for the whole amount. */
    private static RecBillWriteBackParam receipt(long sourceBillId) {
        RecBillWriteBackParam.RecBillInfo recBill = new RecBillWriteBackParam.RecBillInfo();
        // Takes its id from the same counter as bills, and registered() looks registrations up by
        // this id.
        recBill.setRecBillId(++nextId);
        recBill.setRecBillNo("SKD-" + nextId);
        recBill.setSourceBillId(sourceBillId);
        recBill.setMatchFlag("0");
        recBill.setFromWriteOff(true);
        recBill.setCurrencyId(7L);
        recBill.setRecAmount(AMOUNT);
        RecBillWriteBackParam param = new RecBillWriteBackParam();
        param.setOperate("save");
        param.setRecBill(recBill);
        return param;
    }

    private static Object field(String entityName, long id, String name) {
        // Reads the field from the stored bill, not from a query result.
        return QueryServiceHelper.bills(entityName).get(id).get(name);
    }

    private static void refused(AbstractRecBillWriteBackService service, RecBillWriteBackParam param, String text) {
        // The message is also the assertion's failure text, so a mismatch shows what was thrown.
        String message = assertThrows(KDBizException.class, () -> service.writeBack(param)).getMessage();
        assertTrue(message.contains(text), message);
    }

    private static List<WriteOffParam> registered(long recBillId) {
        // Registrations pile up across all tests. This keeps only link registrations whose genIds
        // contain this receipt.
        return ECGlobalSession.getRegistrations().stream()
                .filter(registration -> "TransDetailBillLinkService".equals(registration[0]))
                .map(registration -> (WriteOffParam) registration[1])
                .filter(writeOffParam -> writeOffParam.getGenIds().contains(recBillId))
                .collect(Collectors.toList());
    }
}
