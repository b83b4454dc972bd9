/*
 * Stand-in for the canal-utils library (com.github.wz2cool), which no registry serves: only the
 * members this client calls, written from its callers. Writes insert, update and delete templates of one row, and the
 * target's DDL for a MySQL ALTER TABLE, parsed with jsqlparser.
 */
package com.github.wz2cool.canal.utils.generator;

import com.github.wz2cool.canal.utils.converter.BaseAlterSqlConverter;
import com.github.wz2cool.canal.utils.converter.IValuePlaceholderConverter;
import com.github.wz2cool.canal.utils.model.AlterColumnExpression;
import com.github.wz2cool.canal.utils.model.CanalColumnData;
import com.github.wz2cool.canal.utils.model.CanalRowChange;
import com.github.wz2cool.canal.utils.model.CanalRowData;
import com.github.wz2cool.canal.utils.model.DatabaseDriverType;
import com.github.wz2cool.canal.utils.model.SqlTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.alter.Alter;
import net.sf.jsqlparser.statement.alter.AlterExpression;
import net.sf.jsqlparser.statement.alter.AlterOperation;

public abstract class AbstractSqlTemplateGenerator {
    public abstract DatabaseDriverType getDatabaseDriverType();

    protected abstract IValuePlaceholderConverter getValuePlaceholderConverter();

    protected abstract BaseAlterSqlConverter getAlterSqlConverter();

    /**
     * insert into t (a, b) values (?, ?)
     */
    public Optional<SqlTemplate> getInsertSqlTemplate(CanalRowData canalRowData, boolean keyCondition) {
        List<CanalColumnData> columns = canalRowData.getColumnList();
        if (columns == null || columns.isEmpty()) {
            return Optional.empty();
        }
        String names = columns.stream().map(CanalColumnData::getName).collect(Collectors.joining(", "));
        String placeholders = columns.stream().map(getValuePlaceholderConverter()::getValuePlaceholder).collect(Collectors.joining(", "));
        String sql = String.format("insert into %s (%s) values (%s)", canalRowData.getTable(), names, placeholders);
        return Optional.of(new SqlTemplate(sql, columns.stream().map(CanalColumnData::getValue).toArray()));
    }

    /**
     * update t set a = ?, b = ? where k = ?; the condition holds the row's values before the update.
     */
    public Optional<SqlTemplate> getUpdateSqlTemplate(CanalRowData canalRowData, boolean keyCondition) {
        List<CanalColumnData> columns = canalRowData.getColumnList();
        if (columns == null || columns.isEmpty()) {
            return Optional.empty();
        }
        List<Object> params = new ArrayList<>();
        List<String> sets = new ArrayList<>();
        for (CanalColumnData column : columns) {
            sets.add(column.getName() + " = " + getValuePlaceholderConverter().getValuePlaceholder(column));
            params.add(column.getValue());
        }
        String where = getWhere(columns, keyCondition, params);
        String sql = String.format("update %s set %s where %s", canalRowData.getTable(), String.join(", ", sets), where);
        return Optional.of(new SqlTemplate(sql, params.toArray()));
    }

    /**
     * delete from t where k = ?
     */
    public Optional<SqlTemplate> getDeleteSqlTemplate(CanalRowData canalRowData, boolean keyCondition) {
        List<CanalColumnData> columns = canalRowData.getColumnList();
        if (columns == null || columns.isEmpty()) {
            return Optional.empty();
        }
        List<Object> params = new ArrayList<>();
        String where = getWhere(columns, keyCondition, params);
        return Optional.of(new SqlTemplate(String.format("delete from %s where %s", canalRowData.getTable(), where), params.toArray()));
    }

    /**
     * With keyCondition and a key, the key columns alone; otherwise every column. A null value
     * is matched with is null.
     */
    private String getWhere(List<CanalColumnData> columns, boolean keyCondition, List<Object> params) {
        boolean hasKey = columns.stream().anyMatch(CanalColumnData::isKey);
        List<String> conditions = new ArrayList<>();
        for (CanalColumnData column : columns) {
            if (keyCondition && hasKey && !column.isKey()) {
                continue;
            }
            if (column.getBeforeValue() == null) {
                conditions.add(column.getName() + " is null");
            } else {
                conditions.add(column.getName() + " = " + getValuePlaceholderConverter().getValuePlaceholder(column));
                params.add(column.getBeforeValue());
            }
        }
        return String.join(" and ", conditions);
    }

    /**
     * The column actions of an ALTER TABLE, written by the alter converter; other DDL gives none.
     */
    public List<SqlTemplate> listDDLSqlTemplates(CanalRowChange canalRowChange) throws JSQLParserException {
        List<SqlTemplate> result = new ArrayList<>();
        Statement statement = CCJSqlParserUtil.parse(canalRowChange.getSql());
        if (getAlterSqlConverter() == null || !(statement instanceof Alter)) {
            return result;
        }
        Alter alter = (Alter) statement;
        String tableName = unquote(alter.getTable().getName());
        List<AlterColumnExpression> expressions = new ArrayList<>();
        for (AlterExpression alterExpression : alter.getAlterExpressions()) {
            String oldName = unquote(alterExpression.getColumnOldName());
            if (alterExpression.getColDataTypeList() != null) {
                for (AlterExpression.ColumnDataType columnDataType : alterExpression.getColDataTypeList()) {
                    expressions.add(new AlterColumnExpression(alterExpression.getOperation(), tableName,
                            unquote(columnDataType.getColumnName()), columnDataType.getColDataType(), oldName));
                }
            } else {
                // index and constraint actions name no column: they count as other actions
                AlterOperation operation = alterExpression.getColumnName() == null ? AlterOperation.ALTER : alterExpression.getOperation();
                expressions.add(new AlterColumnExpression(operation, tableName,
                        unquote(alterExpression.getColumnName()), null, oldName));
            }
        }
        for (String sql : getAlterSqlConverter().convert(expressions)) {
            result.add(new SqlTemplate(sql, new Object[0]));
        }
        return result;
    }

    private static String unquote(String name) {
        return name == null ? null : name.replace("`", "").replace("\"", "");
    }
}
