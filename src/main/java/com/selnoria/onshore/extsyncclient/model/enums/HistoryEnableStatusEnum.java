/*
 * Maps the two history enable states to Integer codes 0 and 1, read through getValue; there is no
 * lookup from a code back to a constant.
 */
package com.selnoria.onshore.extsyncclient.model.enums;

public enum HistoryEnableStatusEnum {
    NOT_ENABLE(0),
    ENABLE(1);

    private Integer value;

    HistoryEnableStatusEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
