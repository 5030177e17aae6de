/*
 * Stand-in for the treasury framework's RecBillWriteBackParam: the operation ("save", "submit" or
 * "delete") on a receipt bill, and that receipt bill.
 */
package kd.tmc.fbp.service.recwriteback;

import java.io.Serializable;
import java.math.BigDecimal;

public class RecBillWriteBackParam implements Serializable {
    private String operate;
    private RecBillInfo recBill;

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public RecBillInfo getRecBill() {
        return recBill;
    }

    public void setRecBill(RecBillInfo recBill) {
        this.recBill = recBill;
    }

    public static class RecBillInfo implements Serializable {
        private Long recBillId;
        private String recBillNo;
        private Long sourceBillId;
        private String matchFlag;
        private boolean fromWriteOff;
        private Long currencyId;
        private BigDecimal recAmount;

        public Long getRecBillId() {
            return recBillId;
        }

        public void setRecBillId(Long recBillId) {
            this.recBillId = recBillId;
        }

        public String getRecBillNo() {
            return recBillNo;
        }

        public void setRecBillNo(String recBillNo) {
            this.recBillNo = recBillNo;
        }

        public Long getSourceBillId() {
            return sourceBillId;
        }

        public void setSourceBillId(Long sourceBillId) {
            this.sourceBillId = sourceBillId;
        }

        public String getMatchFlag() {
            return matchFlag;
        }

        public void setMatchFlag(String matchFlag) {
            this.matchFlag = matchFlag;
        }

        public boolean isFromWriteOff() {
            return fromWriteOff;
        }

        public void setFromWriteOff(boolean fromWriteOff) {
            this.fromWriteOff = fromWriteOff;
        }

        public Long getCurrencyId() {
            return currencyId;
        }

        public void setCurrencyId(Long currencyId) {
            this.currencyId = currencyId;
        }

        public BigDecimal getRecAmount() {
            return recAmount;
        }

        public void setRecAmount(BigDecimal recAmount) {
            this.recAmount = recAmount;
        }
    }
}
