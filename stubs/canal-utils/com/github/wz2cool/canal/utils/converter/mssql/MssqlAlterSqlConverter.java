/*
 * Stand-in for the canal-utils library (com.github.wz2cool), which no registry serves: only the
 * members this client calls, written from its callers. Writes SQL Server ALTER TABLE statements;
 * a column is renamed through sp_rename.
 */
package com.github.wz2cool.canal.utils.converter.mssql;

import com.github.wz2cool.canal.utils.converter.BaseAlterSqlConverter;
import com.github.wz2cool.canal.utils.converter.IColDataTypeConverter;
import com.github.wz2cool.canal.utils.model.AlterColumnExpression;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class MssqlAlterSqlConverter extends BaseAlterSqlConverter {
    private final MssqlColDataTypeConverter colDataTypeConverter = new MssqlColDataTypeConverter();

    @Override
    protected IColDataTypeConverter getColDataTypeConverter() {
        return colDataTypeConverter;
    }

    @Override
    protected Optional<String> convertToAddColumnSql(AlterColumnExpression e) {
        return Optional.of(String.format("ALTER TABLE %s ADD %s %s", e.getTableName(), e.getColumnName(), getDataTypeString(e.getColDataType())));
    }

    @Override
    protected Optional<String> convertToChangeColumnTypeSql(AlterColumnExpression e) {
        return Optional.of(String.format("ALTER TABLE %s ALTER COLUMN %s %s", e.getTableName(), e.getColumnName(), getDataTypeString(e.getColDataType())));
    }

    @Override
    protected Optional<String> convertToRenameColumnSql(AlterColumnExpression e) {
        return Optional.of(String.format("EXEC sp_rename '%s.%s', '%s', 'COLUMN'", e.getTableName(), e.getColOldName(), e.getColumnName()));
    }

    @Override
    protected Optional<String> convertToDropColumnSql(AlterColumnExpression e) {
        return Optional.of(String.format("ALTER TABLE %s DROP COLUMN %s", e.getTableName(), e.getColumnName()));
    }

    @Override
    protected List<String> convertToOtherColumnActionSqlList(List<AlterColumnExpression> alterColumnExpressions) {
        return new ArrayList<>();
    }
}
