/*
 * Maps the two history completion states to Integer codes 0 and 1; like the enable status, it has
 * no reverse lookup.
 */
package com.selnoria.onshore.extsyncclient.model.enums;

public enum HistoryFlagEnum {
    NOT_COMPLETE(0),
    COMPLETED(1);

    private Integer value;

    HistoryFlagEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
