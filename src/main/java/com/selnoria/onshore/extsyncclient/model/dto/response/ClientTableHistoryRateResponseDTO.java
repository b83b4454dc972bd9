/*
 * Returns one client table's history progress: the record id, the client and sync table ids, the
 * schema and table names, then the same position, totals, rate and two status codes that the
 * update request carries. It is a plain mutable bean. Every field is boxed and stays null until
 * set, and the rate is stored as given rather than derived from the totals. Its historySyncTotal
 * accessors sit at the end of the class, after the other status accessors.
 */
package com.selnoria.onshore.extsyncclient.model.dto.response;

import java.math.BigDecimal;

public class ClientTableHistoryRateResponseDTO {
    /**
     * Separate from clientId and syncTableId; the class keeps all three ids side by side without
     * linking them.
     */
    private Long id;

    private Long clientId;

    private Long syncTableId;

    /**
     * Kept as a plain string with no case or trimming applied, so comparisons against other names
     * must allow for that.
     */
    private String schemaName;

    private String tableName;

    /**
     * A Long, while the two totals below are Integers, so a caller that mixes them in arithmetic
     * must widen the totals first.
     */
    private Long historyPosition;

    private Integer historyTotal;

    /**
     * No check ties this to historyTotal; a value above the total or a null passes through
     * unchanged.
     */
    private Integer historySyncTotal;

    /**
     * Not derived here; for 40 synced of 200 total, the value depends on whatever scale the
     * producer chose, for example 0.2 or 20.
     */
    private BigDecimal historyRate;

    /**
     * Holds a raw Integer; map it through HistoryFlagEnum codes 0 and 1 only after checking for
     * null.
     */
    private Integer historyFlag;

    /**
     * Holds a raw Integer that lines up with the HistoryEnableStatusEnum codes 0 and 1, but any
     * other value is accepted.
     */
    private Integer historyEnableStatus;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getClientId() {
        return clientId;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public Long getSyncTableId() {
        return syncTableId;
    }

    public void setSyncTableId(Long syncTableId) {
        this.syncTableId = syncTableId;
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

    public Long getHistoryPosition() {
        return historyPosition;
    }

    public void setHistoryPosition(Long historyPosition) {
        this.historyPosition = historyPosition;
    }

    public Integer getHistoryTotal() {
        return historyTotal;
    }

    public void setHistoryTotal(Integer historyTotal) {
        this.historyTotal = historyTotal;
    }

    public BigDecimal getHistoryRate() {
        return historyRate;
    }

    public void setHistoryRate(BigDecimal historyRate) {
        this.historyRate = historyRate;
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

    public Integer getHistorySyncTotal() {
        return historySyncTotal;
    }

    public void setHistorySyncTotal(Integer historySyncTotal) {
        this.historySyncTotal = historySyncTotal;
    }
}
