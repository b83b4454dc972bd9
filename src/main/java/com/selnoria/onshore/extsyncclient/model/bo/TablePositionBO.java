/*
 * The binlog position the server holds for one table.
 */
package com.selnoria.onshore.extsyncclient.model.bo;

/**
 * Pairs a table, keyed by schema and table name, with its primary-key column and the binlog
 * position the server reports for it. ClientTablePositionServiceImplTest stores such positions and
 * lists a client table as behind only when its own position is below this one.
 */
public class TablePositionBO {
    private String schemaName;
    private String tableName;
    private String pkColumn;
    private Long tableBinlogPosition;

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

    public String getPkColumn() {
        return pkColumn;
    }

    public void setPkColumn(String pkColumn) {
        this.pkColumn = pkColumn;
    }

    public Long getTableBinlogPosition() {
        return tableBinlogPosition;
    }

    public void setTableBinlogPosition(Long tableBinlogPosition) {
        this.tableBinlogPosition = tableBinlogPosition;
    }
}
