/*
 * Describes one client table's read position next to the table's own binlog position, along with
 * the batch size, schema and table names, key column and two history status codes. It is a plain
 * mutable bean with no logic. The difference field is stored, not computed, so it can disagree
 * with the two positions when a caller sets one and not the others. Every field is boxed and stays
 * null until set.
 */
package com.selnoria.onshore.extsyncclient.model.dto.response;

public class ClientTablePositionResponseDTO {
    private Long clientTableId;
    /**
     * Kept apart from clientTableBinlogPosition; nothing here checks that a position belongs to
     * this version.
     */
    private Integer clientTableBinlogVersion;
    /**
     * The client-side position; compare it with tableBinlogPosition rather than with
     * binlogPositionDiff, which may be stale.
     */
    private Long clientTableBinlogPosition;
    /**
     * No bound is applied, so zero, negative or null values pass through to whoever reads it.
     */
    private Integer batchSize;
    private String schemaName;
    private String tableName;
    /**
     * A single column name string; a composite key would have to be packed into it by the
     * producer, since nothing here splits it.
     */
    private String pkColumn;
    /**
     * The table-side position, stored independently of the client position above.
     */
    private Long tableBinlogPosition;
    /**
     * Never computed here: with a table position of 150 and a client position of 100, this field
     * still holds whatever was last set, not 50, unless a caller sets it.
     */
    private Long binlogPositionDiff;
    /**
     * Raw Integer whose known codes are HistoryFlagEnum's 0 and 1; check for null before mapping
     * it.
     */
    private Integer historyFlag;
    /**
     * Raw Integer matching HistoryEnableStatusEnum's 0 and 1 codes, but it is not limited to them.
     */
    private Integer historyEnableStatus;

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

    public Long getTableBinlogPosition() {
        return tableBinlogPosition;
    }

    public void setTableBinlogPosition(Long tableBinlogPosition) {
        this.tableBinlogPosition = tableBinlogPosition;
    }

    public Long getBinlogPositionDiff() {
        return binlogPositionDiff;
    }

    public void setBinlogPositionDiff(Long binlogPositionDiff) {
        this.binlogPositionDiff = binlogPositionDiff;
    }

    public Integer getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(Integer batchSize) {
        this.batchSize = batchSize;
    }

    public String getPkColumn() {
        return pkColumn;
    }

    public void setPkColumn(String pkColumn) {
        this.pkColumn = pkColumn;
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
}
