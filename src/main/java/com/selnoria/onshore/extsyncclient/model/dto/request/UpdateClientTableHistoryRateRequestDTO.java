/*
 * Carries the history progress of one record for an update request: a position, a total, a synced
 * total, a rate and two status codes. Nothing in the class relates the fields to each other. The
 * rate is not computed from the two totals, so a caller that changes one must also set the others
 * it needs.
 */
package com.selnoria.onshore.extsyncclient.model.dto.request;

import java.math.BigDecimal;

public class UpdateClientTableHistoryRateRequestDTO {
    /**
     * Only id is a key here; the class cannot tell whether it matches an existing record.
     */
    private Long id;
    private Long historyPosition;

    private Integer historyTotal;

    /**
     * Not checked against historyTotal, so it may be set above it, below zero or left null.
     */
    private Integer historySyncTotal;

    /**
     * A BigDecimal kept with whatever scale the caller gives; for example, 30 synced of 120 total
     * could be sent as 0.25, as 25, or left null, since nothing here divides.
     */
    private BigDecimal historyRate;

    /**
     * The HistoryFlagEnum codes are 0 and 1, but this Integer field takes any value, including
     * null.
     */
    private Integer historyFlag;

    /**
     * The HistoryEnableStatusEnum codes are 0 and 1; as with historyFlag, the field does not limit
     * itself to them.
     */
    private Integer historyEnableStatus;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Integer getHistorySyncTotal() {
        return historySyncTotal;
    }

    public void setHistorySyncTotal(Integer historySyncTotal) {
        this.historySyncTotal = historySyncTotal;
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
}
