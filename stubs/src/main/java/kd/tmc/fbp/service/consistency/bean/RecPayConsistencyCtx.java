/*
 * Stand-in for the treasury framework's RecPayConsistencyCtx: the business entity, bill ids and
 * business type of one consistency step.
 */
package kd.tmc.fbp.service.consistency.bean;

import java.io.Serializable;
import java.util.List;

public class RecPayConsistencyCtx implements Serializable {
    private String bizEntityName;
    private List<Long> businessIds;
    private String businessType;

    public String getBizEntityName() {
        return bizEntityName;
    }

    public void setBizEntityName(String bizEntityName) {
        this.bizEntityName = bizEntityName;
    }

    public List<Long> getBusinessIds() {
        return businessIds;
    }

    public void setBusinessIds(List<Long> businessIds) {
        this.businessIds = businessIds;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }
}
