/*
 * Looks up one client table by client id, schema and table name.
 */
package com.selnoria.onshore.extsyncclient.model.dto.request;

/**
 * Carries the key of one client table, the client's numeric id plus schema and table name. All
 * three are object types, so any field not set stays null rather than taking a default.
 */
public class ClientTableRequestDTO {
    private Long clientId;
    private String schemaName;
    private String tableName;

    public Long getClientId() {
        return clientId;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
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
}
