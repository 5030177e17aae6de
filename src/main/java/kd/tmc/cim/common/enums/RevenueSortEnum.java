/*
 * The sorts of deposit revenue, by the code a revenue bill keeps in revenuesort.
 */
package kd.tmc.cim.common.enums;

public enum RevenueSortEnum {
    redeem_revenue("redeem_revenue");

    private final String value;

    RevenueSortEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
