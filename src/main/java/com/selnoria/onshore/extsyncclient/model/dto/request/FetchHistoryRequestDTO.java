/*
 * Asks for one page of a table's history rows whose key lies after startPosition and before endPosition.
 */
package com.selnoria.onshore.extsyncclient.model.dto.request;

/**
 * Both bounds are exclusive: in PostgresqlJobsTest a first page asked from 0 to 104 yields keys
 * 101 to 103, and in MariadbJobsTest resuming from a saved position of 101 syncs only 102 and 103.
 */
public class FetchHistoryRequestDTO {
    private String schemaName;
    private String tableName;
    /**
     * The largest number of rows one page may return; all fields are boxed, so unset ones stay
     * null.
     */
    private Integer fetchSize;
    private Long startPosition;
    private Long endPosition;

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

    public Integer getFetchSize() {
        return fetchSize;
    }

    public void setFetchSize(Integer fetchSize) {
        this.fetchSize = fetchSize;
    }

    public Long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(Long startPosition) {
        this.startPosition = startPosition;
    }

    public Long getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(Long endPosition) {
        this.endPosition = endPosition;
    }
}
