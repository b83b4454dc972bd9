/*
 * Turns parsed MySQL column changes into Dameng ALTER TABLE statements for the base converter.
 * Table names, column names and type strings are upper-cased, and identifiers are wrapped in
 * double quotes. Column types are mapped by DamengColDataTypeConverter, which the base class
 * reaches through getColDataTypeConverter. Add, modify, rename and drop each produce exactly one
 * statement. Any other column action produces none.
 */
package com.selnoria.onshore.extsyncclient.sqlgenerator.dameng;

import com.github.wz2cool.canal.utils.converter.BaseAlterSqlConverter;
import com.github.wz2cool.canal.utils.converter.IColDataTypeConverter;
import com.github.wz2cool.canal.utils.model.AlterColumnExpression;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.sf.jsqlparser.statement.create.table.ColDataType;

public class DamengAlterSqlConverter extends BaseAlterSqlConverter {
    /**
     * One converter instance per alter converter, returned on every call.
     */
    private final DamengColDataTypeConverter damengColDataTypeConverter = new DamengColDataTypeConverter();

    @Override
    protected IColDataTypeConverter getColDataTypeConverter() {
        return damengColDataTypeConverter;
    }

    @Override
    protected Optional<String> convertToAddColumnSql(AlterColumnExpression alterColumnExpression) {
        String tableName = alterColumnExpression.getTableName().toUpperCase();
        String columnName = alterColumnExpression.getColumnName().toUpperCase();
        ColDataType colDataType = alterColumnExpression.getColDataType();
        // For a table "user", a column "name" and a type string of varchar(32), this produces
        // ALTER TABLE "USER" ADD "NAME" VARCHAR(32).
        String dataTypeString = getDataTypeString(colDataType).toUpperCase();
        String sql = String.format(
                "ALTER TABLE \"%s\" ADD \"%s\" %s",
                tableName,
                columnName,
                dataTypeString);
        return Optional.of(sql);
    }

    @Override
    protected Optional<String> convertToChangeColumnTypeSql(AlterColumnExpression alterColumnExpression) {
        String tableName = alterColumnExpression.getTableName().toUpperCase();
        String columnName = alterColumnExpression.getColumnName().toUpperCase();
        ColDataType colDataType = alterColumnExpression.getColDataType();
        // Uses Dameng's MODIFY form to change the column's type in place.
        String dataTypeString = getDataTypeString(colDataType).toUpperCase();
        String sql = String.format(
                "ALTER TABLE \"%s\" MODIFY  \"%s\" %s",
                tableName,
                columnName,
                dataTypeString);
        return Optional.of(sql);
    }

    @Override
    protected Optional<String> convertToRenameColumnSql(AlterColumnExpression alterColumnExpression) {
        String tableName = alterColumnExpression.getTableName().toUpperCase();
        String columnName = alterColumnExpression.getColumnName().toUpperCase();
        // The old name goes first in the statement and the new name second, both upper-cased.
        String colOldName = alterColumnExpression.getColOldName().toUpperCase();
        String sql = String.format(
                "ALTER TABLE \"%s\" RENAME COLUMN \"%s\" TO \"%s\"",
                tableName,
                colOldName,
                columnName);
        return Optional.of(sql);
    }

    @Override
    protected Optional<String> convertToDropColumnSql(AlterColumnExpression alterColumnExpression) {
        String columnName = alterColumnExpression.getColumnName().toUpperCase();
        String tableName = alterColumnExpression.getTableName().toUpperCase();
        String sql = String.format(
                "ALTER TABLE \"%s\" DROP COLUMN \"%s\"",
                tableName,
                columnName);
        return Optional.of(sql);
    }

    @Override
    protected List<String> convertToOtherColumnActionSqlList(List<AlterColumnExpression> alterColumnExpressions) {
        // Returns a new empty list, so other column actions generate no SQL.
        return new ArrayList<>();
    }
}
