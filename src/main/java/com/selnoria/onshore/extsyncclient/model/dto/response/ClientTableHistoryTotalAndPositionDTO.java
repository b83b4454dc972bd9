/*
 * Pairs an Integer total with a Long end position; both are nullable, and nothing in the class
 * ties one to the other.
 */
package com.selnoria.onshore.extsyncclient.model.dto.response;

public class ClientTableHistoryTotalAndPositionDTO {

    private Integer total;

    private Long endPosition;

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public Long getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(Long endPosition) {
        this.endPosition = endPosition;
    }
}
