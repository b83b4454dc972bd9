/*
 * Numbers each task type from 1 to 8 and resolves a number back to its constant as an Optional.
 */
package com.selnoria.onshore.extsyncclient.model.enums;

import java.util.Optional;

public enum TaskTypeEnum {
    START(1),
    STOP(2),
    REPORT_TABLE_COUNT(3),
    REPORT_LOG(4),
    HISTORY_START(5),
    HISTORY_STOP(6),
    HISTORY_COMPENSATE(7),
    ADD_HISTORY_SYNC_TABLE(8);

    private int value;

    TaskTypeEnum(int value) {
        this.value = value;
    }

    /**
     * Overloads the built-in valueOf(String) with an int lookup that scans every constant; 5 gives
     * HISTORY_START, while 0 or 9 gives an empty Optional instead of throwing.
     */
    public static Optional<TaskTypeEnum> valueOf(int value) {
        TaskTypeEnum[] values = TaskTypeEnum.values();
        for (TaskTypeEnum taskTypeEnum : values) {
            if (taskTypeEnum.getValue() == value) {
                return Optional.of(taskTypeEnum);
            }
        }
        return Optional.empty();
    }

    public int getValue() {
        return value;
    }

}
