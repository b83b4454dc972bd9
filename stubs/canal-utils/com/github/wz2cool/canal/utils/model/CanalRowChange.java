/*
 * Stand-in for the canal-utils library (com.github.wz2cool), which no registry serves: only the
 * members this client calls, written from its callers. One event turned into typed rows.
 */
package com.github.wz2cool.canal.utils.model;

import java.util.List;

public class CanalRowChange {
    private final Boolean ddl;
    private final String type;
    private final String sql;
    private final List<CanalRowData> rowDataList;

    public CanalRowChange(Boolean ddl, String type, String sql, List<CanalRowData> rowDataList) {
        this.ddl = ddl;
        this.type = type;
        this.sql = sql;
        this.rowDataList = rowDataList;
    }

    public Boolean isDdl() {
        return ddl;
    }

    public String getType() {
        return type;
    }

    public String getSql() {
        return sql;
    }

    public List<CanalRowData> getRowDataList() {
        return rowDataList;
    }
}
