/*
 * Stand-in for the treasury framework's AbstractRecBillWriteBackService, the base of the
 * receipt-bill write-back services. writeBack gets the source bill and runs the validate and
 * execute hooks of the operation; the default validation refuses a missing source bill, a receipt
 * in another currency and a receipt above the source bill's amount.
 */
package kd.tmc.fbp.service.recwriteback;

import java.math.BigDecimal;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public abstract class AbstractRecBillWriteBackService {
    protected static final Log logger = LogFactory.getLog(AbstractRecBillWriteBackService.class);

    public void writeBack(RecBillWriteBackParam param) {
        DynamicObject sourceBill = this.getSourceBill(param);
        if ("save".equals(param.getOperate())) {
            this.doSaveValidateExecute(param, sourceBill);
            this.doSaveExecute(param, sourceBill);
        } else if ("submit".equals(param.getOperate())) {
            this.doSubmitValidateExecute(param, sourceBill);
            this.doSubmitExecute(param, sourceBill);
        } else if ("delete".equals(param.getOperate())) {
            this.doDeleteExecute(param, sourceBill);
        }
    }

    protected void doSaveValidateExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        this.validate(param, sourceBill);
    }

    protected void doSubmitValidateExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        this.validate(param, sourceBill);
    }

    protected void doSaveExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
    }

    protected void doSubmitExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
    }

    protected void doDeleteExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
    }

    private void validate(RecBillWriteBackParam param, DynamicObject sourceBill) {
        RecBillWriteBackParam.RecBillInfo recBill = param.getRecBill();
        if (sourceBill == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("收款单“%s”的源单不存在。",
                    "AbstractRecBillWriteBackService_0", "tmc-fbp-service"), recBill.getRecBillNo()));
        }
        if (!Objects.equals(recBill.getCurrencyId(), this.getSourceBillCurrencyId(param, sourceBill))) {
            throw new KDBizException(String.format(ResManager.loadKDString("收款单“%s”的币种与源单不一致。",
                    "AbstractRecBillWriteBackService_1", "tmc-fbp-service"), recBill.getRecBillNo()));
        }
        if (recBill.getRecAmount().compareTo(this.getSourceBillRecAmount(param, sourceBill)) > 0) {
            throw new KDBizException(String.format(ResManager.loadKDString("收款单“%s”的收款金额超过源单可收金额。",
                    "AbstractRecBillWriteBackService_2", "tmc-fbp-service"), recBill.getRecBillNo()));
        }
    }

    /** Updates the bill in a new transaction. */
    protected void DBTxBizUpdate(DynamicObject bill) {
        try (TXHandle tx = TX.requiresNew()) {
            SaveServiceHelper.update(bill);
        }
    }

    protected abstract DynamicObject getSourceBill(RecBillWriteBackParam param);

    protected abstract Long getSourceBillCurrencyId(RecBillWriteBackParam param, DynamicObject sourceBill);

    protected abstract BigDecimal getSourceBillRecAmount(RecBillWriteBackParam param, DynamicObject sourceBill);
}
