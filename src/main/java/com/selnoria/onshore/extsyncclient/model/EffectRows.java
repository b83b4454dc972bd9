/*
 * Rows changed by one replay, counted per statement kind.
 */
package com.selnoria.onshore.extsyncclient.model;

/**
 * Tallies the effect of one replay in four mutable counters that start at zero and are set by kind
 * of statement. In PostgresqlJobsTest a duplicate insert skipped by ON CONFLICT adds nothing, so
 * insertCount counts changed rows, while one ALTER counts as 1.
 */
public class EffectRows {
    private int insertCount;
    private int updateCount;
    private int deleteCount;
    private int alterCount;

    public int getInsertCount() {
        return insertCount;
    }

    public void setInsertCount(int insertCount) {
        this.insertCount = insertCount;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public int getDeleteCount() {
        return deleteCount;
    }

    public void setDeleteCount(int deleteCount) {
        this.deleteCount = deleteCount;
    }

    public int getAlterCount() {
        return alterCount;
    }

    public void setAlterCount(int alterCount) {
        this.alterCount = alterCount;
    }
}
