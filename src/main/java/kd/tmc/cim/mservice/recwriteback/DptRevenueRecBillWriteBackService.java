/*
 * Writes the result of a receipt bill back onto the deposit revenue bill it came from
 * ("cim_dptrevenue"), by overriding the hooks of AbstractRecBillWriteBackService. getSourceBill
 * loads the revenue bill that the other hooks receive, and the two getters report its currency and
 * receivable amount. Save and submit store the receipt bill number on the revenue bill and persist
 * it, and delete clears that number again. Both validate hooks run the same revenue-bill check and
 * abort with the helper's message when it fails.
 */
package kd.tmc.cim.mservice.recwriteback;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.cim.common.enums.RevenueSortEnum;
import kd.tmc.cim.common.helper.DepositHelper;
import kd.tmc.cim.common.helper.PushRecBillVerifyHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.recwriteback.AbstractRecBillWriteBackService;
import kd.tmc.fbp.service.recwriteback.RecBillWriteBackParam;

/**
 * @description: 收益单的收款单回写服务
 */
public class DptRevenueRecBillWriteBackService extends AbstractRecBillWriteBackService {
    /**
     * Only these fields are loaded, so every field this class reads or writes (recbillno,
     * currency.id, actpreinstamt, revenuesort, srcreleaseid) has to stay in this list.
     */
    private static final String SELECT_PROP = "id,billno,billstatus,currency.id,actpreinstamt,recbillno,recaccount,isinit,ishistorybuild,combineinst,revenuesort,srcreleaseid,finorginfo";

    @Override
    protected void doSaveExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        super.doSaveExecute(param, sourceBill);
        sourceBill.set("recbillno", param.getRecBill().getRecBillNo());
        this.DBTxBizUpdate(sourceBill);
    }

    @Override
    protected void doSubmitExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        super.doSubmitExecute(param, sourceBill);
        // Submit reuses the save write-back, so the base save step also runs after the base submit
        // step.
        this.doSaveExecute(param,sourceBill);
    }

    @Override
    protected void doDeleteExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        super.doDeleteExecute(param, sourceBill);
        // The revenue bill may be null when getSourceBill found nothing, and the set call below
        // would then throw.
        if (EmptyUtil.isEmpty(sourceBill)) {
            return;
        }
        sourceBill.set("recbillno", null);
        this.DBTxBizUpdate(sourceBill);
    }

    @Override
    protected void doSaveValidateExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        super.doSaveValidateExecute(param, sourceBill);
        this.validateBizCore(sourceBill);
    }

    @Override
    protected void doSubmitValidateExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        super.doSubmitValidateExecute(param, sourceBill);
        this.validateBizCore(sourceBill);
    }

    @Override
    protected DynamicObject getSourceBill(RecBillWriteBackParam param) {
        DynamicObject[] sourceBills = TmcDataServiceHelper.load("cim_dptrevenue",
                SELECT_PROP,
                new QFilter[]{new QFilter("id", "=", param.getRecBill().getSourceBillId())});
        // The id filter matches at most one bill, so the first element is taken, or null when
        // nothing matched.
        return EmptyUtil.isEmpty(sourceBills) ? null : sourceBills[0];
    }

    @Override
    protected Long getSourceBillCurrencyId(RecBillWriteBackParam param, DynamicObject sourceBill) {
        return sourceBill.getLong("currency.id");
    }

    @Override
    protected BigDecimal getSourceBillRecAmount(RecBillWriteBackParam param, DynamicObject sourceBill) {
        // The predicted interest amount actpreinstamt is reported as the amount to be received.
        return sourceBill.getBigDecimal("actpreinstamt");
    }

    private void validateBizCore(DynamicObject sourceBill) {
        // Stays empty unless the bill is a redeem revenue linked to a release bill that accepts
        // transfer.
        Set<Long> releaseSet = new HashSet<>(8);
        if (RevenueSortEnum.redeem_revenue.getValue().equals(sourceBill.getString("revenuesort"))
                && EmptyUtil.isNoEmpty(Long.valueOf(sourceBill.getLong("srcreleaseid")))) {
            long srcReleaseId = sourceBill.getLong("srcreleaseid");
            QFilter qFilter = new QFilter("id", "=", srcReleaseId);
            // Only a release that has accepttransfer set counts, so the set ends up holding at
            // most this one id.
            qFilter.and(new QFilter("accepttransfer", "=", Boolean.TRUE));
            DynamicObject[] releaseBills = TmcDataServiceHelper.load("cim_release", "id",
                    new QFilter[]{qFilter}, "", -1);
            if (EmptyUtil.isNoEmpty(releaseBills)) {
                releaseSet = Arrays.stream(releaseBills).map(r -> r.getLong("id")).collect(Collectors.toSet());
            }
        }

        boolean settleCenterBill = DepositHelper.isSettleCenterBill(sourceBill);
        // Settlement-center bills pass "true" as the inner auto-push flag, and all other bills
        // pass an empty string.
        String innerAutoPushFlag = settleCenterBill ? "true" : "";
        String msg = PushRecBillVerifyHelper.verifyDptRevenueBill(sourceBill, innerAutoPushFlag, releaseSet);
        // Any non-empty message stops the save or submit and is shown as the error text.
        if (EmptyUtil.isNoEmpty(msg)) {
            throw new KDBizException(msg);
        }
    }

}
