/*
 * Stand-in for the treasury framework's RecBillWriteBackOperateEnum: the receipt-bill operations
 * that are written back, with their names.
 */
package kd.tmc.fbp.service.recwriteback;

public enum RecBillWriteBackOperateEnum {
    save("保存"),
    submit("提交"),
    delete("删除");

    private final String name;

    RecBillWriteBackOperateEnum(String name) {
        this.name = name;
    }

    public static String getName(String operate) {
        return valueOf(operate).name;
    }
}
