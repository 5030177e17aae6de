/*
 * Stand-in for the treasury framework's WriteOffParam: which bill was written off in which batch,
 * and the ids of the bills generated for it.
 */
package kd.tmc.fbp.service.writeoff.bean;

import java.io.Serializable;
import java.util.List;

public class WriteOffParam implements Serializable {
    private String billType;
    private String genType;
    private String batchId;
    private List<Long> genIds;

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getGenType() {
        return genType;
    }

    public void setGenType(String genType) {
        this.genType = genType;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public List<Long> getGenIds() {
        return genIds;
    }

    public void setGenIds(List<Long> genIds) {
        this.genIds = genIds;
    }

    @Override
    public String toString() {
        return "WriteOffParam{billType=" + billType + ", genType=" + genType + ", batchId=" + batchId
                + ", genIds=" + genIds + "}";
    }
}
