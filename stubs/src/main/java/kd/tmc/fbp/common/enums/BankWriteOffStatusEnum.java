/*
 * Stand-in for the treasury framework's BankWriteOffStatusEnum: A, not written off; C, written off.
 */
package kd.tmc.fbp.common.enums;

public enum BankWriteOffStatusEnum {
    A("A"),
    C("C");

    private final String value;

    BankWriteOffStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
