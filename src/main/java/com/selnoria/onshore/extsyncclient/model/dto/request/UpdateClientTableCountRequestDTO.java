/*
 * Pairs a client table id with a count for an update request; both are boxed Longs that stay null
 * until set, with no range checks.
 */
package com.selnoria.onshore.extsyncclient.model.dto.request;

public class UpdateClientTableCountRequestDTO {
    private Long clientTableId;
    private Long tableCount;

    public Long getClientTableId() {
        return clientTableId;
    }

    public void setClientTableId(Long clientTableId) {
        this.clientTableId = clientTableId;
    }

    public Long getTableCount() {
        return tableCount;
    }

    public void setTableCount(Long tableCount) {
        this.tableCount = tableCount;
    }
}
