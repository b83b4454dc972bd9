/*
 * An error of this client sent to the server.
 */
package com.selnoria.onshore.extsyncclient.model.dto.request;

/**
 * Reports one client error: the numeric client id, a description and the message.
 * PostgresqlJobsTest expects one report per description and filters by description text, such as a
 * table name or "[Unknown error]".
 */
public class AddClientErrorRequestDTO {
    private Long clientId;
    private String description;
    private String errorMsg;

    public Long getClientId() {
        return clientId;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
