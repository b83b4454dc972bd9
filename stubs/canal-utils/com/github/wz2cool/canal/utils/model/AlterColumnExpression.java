/*
 * Stand-in for the canal-utils library (com.github.wz2cool), which no registry serves: only the
 * members this client calls, written from its callers. One column action of a parsed MySQL ALTER TABLE.
 */
package com.github.wz2cool.canal.utils.model;

import net.sf.jsqlparser.statement.alter.AlterOperation;
import net.sf.jsqlparser.statement.create.table.ColDataType;

public class AlterColumnExpression {
    private final AlterOperation operation;
    private final String tableName;
    private final String columnName;
    private final ColDataType colDataType;
    private final String colOldName;

    public AlterColumnExpression(AlterOperation operation, String tableName, String columnName, ColDataType colDataType, String colOldName) {
        this.operation = operation;
        this.tableName = tableName;
        this.columnName = columnName;
        this.colDataType = colDataType;
        this.colOldName = colOldName;
    }

    public AlterOperation getOperation() {
        return operation;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public ColDataType getColDataType() {
        return colDataType;
    }

    public String getColOldName() {
        return colOldName;
    }
}
