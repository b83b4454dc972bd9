/*
 * Groups the parameters of a per-table binlog fetch: schema and table names, a client table id, a
 * binlog version, the last position already read and a batch size. It is a plain mutable bean with
 * no checks. Every field is a boxed type, so each one stays null until a setter runs and callers
 * must handle that null.
 */
package com.selnoria.onshore.extsyncclient.model.dto.request;

public class FetchTableBinlogRequestDTO {
    private String schemaName;
    private String tableName;
    /**
     * Held alongside schemaName and tableName; the class does not check that the id and the names
     * refer to the same table.
     */
    private Long clientTableId;
    private Integer binlogVersion;
    /**
     * Stored exactly as given, with no check for sign or against binlogVersion.
     */
    private Long lastBinlogPosition;
    /**
     * No lower or upper bound is applied here, so zero, a negative value or null passes through
     * unchanged.
     */
    private Integer batchSize;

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

    public Integer getBinlogVersion() {
        return binlogVersion;
    }

    public void setBinlogVersion(Integer binlogVersion) {
        this.binlogVersion = binlogVersion;
    }

    public Long getLastBinlogPosition() {
        return lastBinlogPosition;
    }

    public void setLastBinlogPosition(Long lastBinlogPosition) {
        this.lastBinlogPosition = lastBinlogPosition;
    }

    public Long getClientTableId() {
        return clientTableId;
    }

    public void setClientTableId(Long clientTableId) {
        this.clientTableId = clientTableId;
    }

    public Integer getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(Integer batchSize) {
        this.batchSize = batchSize;
    }
}
