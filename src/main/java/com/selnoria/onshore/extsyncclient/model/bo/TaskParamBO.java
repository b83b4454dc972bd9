/*
 * Parameters of a history task, parsed from the task's taskParam JSON.
 */
package com.selnoria.onshore.extsyncclient.model.bo;

/**
 * Carries the schema and table a task works on plus an optional start and end. The tests' task
 * JSON gives only schemaName and tableName, so start and end, being Long, stay null there.
 */
public class TaskParamBO {
    private String schemaName;
    private String tableName;
    private Long start;
    private Long end;

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public Long getEnd() {
        return end;
    }

    public void setEnd(Long end) {
        this.end = end;
    }
}
