/*
 * The client's latest log lines, compressed and Base64-encoded, sent to the server.
 */
package com.selnoria.onshore.extsyncclient.model.dto.request;

public class AddClientLogRequestDTO {
    private Long clientId;
    private String logContent;

    public Long getClientId() {
        return clientId;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public String getLogContent() {
        return logContent;
    }

    public void setLogContent(String logContent) {
        this.logContent = logContent;
    }
}
