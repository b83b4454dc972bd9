/*
 * Stand-in for the canal-utils library (com.github.wz2cool), which no registry serves: only the
 * members this client calls, written from its callers. One row of an event, its columns in order.
 */
package com.github.wz2cool.canal.utils.model;

import java.util.List;

public class CanalRowData {
    private final String table;
    private final List<CanalColumnData> columnList;

    public CanalRowData(String table, List<CanalColumnData> columnList) {
        this.table = table;
        this.columnList = columnList;
    }

    public String getTable() {
        return table;
    }

    public List<CanalColumnData> getColumnList() {
        return columnList;
    }
}
