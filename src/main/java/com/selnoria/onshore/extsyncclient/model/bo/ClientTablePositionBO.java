/*
 * Holds one client table's sync state: its schema, table and primary-key column, its id, a binlog
 * version and position, a batch size and two history settings. Plain setters allow the object to
 * be changed in place. cloneObject gives callers a separate instance to change without touching
 * the original, though the copy drops the history settings.
 */
package com.selnoria.onshore.extsyncclient.model.bo;

public class ClientTablePositionBO {
    private String schemaName;
    private String tableName;
    private String pkColumn;
    /**
     * Like every other numeric field here it is boxed, so it stays null until its setter runs.
     */
    private Long clientTableId;
    private Integer clientTableBinlogVersion;
    private Long clientTableBinlogPosition;
    private Integer batchSize;
    /**
     * Not carried into clones, so a copy starts with this and historyEnableStatus as null.
     */
    private Integer historyFlag;
    private Integer historyEnableStatus;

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

    public Long getClientTableId() {
        return clientTableId;
    }

    public void setClientTableId(Long clientTableId) {
        this.clientTableId = clientTableId;
    }

    public Integer getClientTableBinlogVersion() {
        return clientTableBinlogVersion;
    }

    public void setClientTableBinlogVersion(Integer clientTableBinlogVersion) {
        this.clientTableBinlogVersion = clientTableBinlogVersion;
    }

    public Long getClientTableBinlogPosition() {
        return clientTableBinlogPosition;
    }

    public void setClientTableBinlogPosition(Long clientTableBinlogPosition) {
        this.clientTableBinlogPosition = clientTableBinlogPosition;
    }

    public String getPkColumn() {
        return pkColumn;
    }

    public void setPkColumn(String pkColumn) {
        this.pkColumn = pkColumn;
    }

    public Integer getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(Integer batchSize) {
        this.batchSize = batchSize;
    }

    public Integer getHistoryFlag() {
        return historyFlag;
    }

    public void setHistoryFlag(Integer historyFlag) {
        this.historyFlag = historyFlag;
    }

    public Integer getHistoryEnableStatus() {
        return historyEnableStatus;
    }

    public void setHistoryEnableStatus(Integer historyEnableStatus) {
        this.historyEnableStatus = historyEnableStatus;
    }

    /**
     * Builds a new instance field by field. The values are Strings, Longs and Integers, which are
     * immutable, so sharing them keeps the copy independent of the original. Only the seven fields
     * set below are copied; historyFlag and historyEnableStatus are left null in the result.
     */
    public ClientTablePositionBO cloneObject() {
        ClientTablePositionBO clientTablePositionBO = new ClientTablePositionBO();
        clientTablePositionBO.setClientTableId(clientTableId);
        clientTablePositionBO.setSchemaName(schemaName);
        clientTablePositionBO.setTableName(tableName);
        clientTablePositionBO.setPkColumn(pkColumn);
        clientTablePositionBO.setBatchSize(batchSize);
        clientTablePositionBO.setClientTableBinlogVersion(clientTableBinlogVersion);
        clientTablePositionBO.setClientTableBinlogPosition(clientTableBinlogPosition);
        return clientTablePositionBO;
    }
}
