/*
 * Stand-in for the canal-utils library (com.github.wz2cool), which no registry serves: only the
 * members this client calls, written from its callers. Turns the column actions of a MySQL ALTER TABLE into the target's statements.
 */
package com.github.wz2cool.canal.utils.converter;

import com.github.wz2cool.canal.utils.model.AlterColumnExpression;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.sf.jsqlparser.statement.create.table.ColDataType;

public abstract class BaseAlterSqlConverter {
    protected abstract IColDataTypeConverter getColDataTypeConverter();

    protected abstract Optional<String> convertToAddColumnSql(AlterColumnExpression alterColumnExpression);

    protected abstract Optional<String> convertToChangeColumnTypeSql(AlterColumnExpression alterColumnExpression);

    protected abstract Optional<String> convertToRenameColumnSql(AlterColumnExpression alterColumnExpression);

    protected abstract Optional<String> convertToDropColumnSql(AlterColumnExpression alterColumnExpression);

    protected abstract List<String> convertToOtherColumnActionSqlList(List<AlterColumnExpression> alterColumnExpressions);

    /**
     * ADD adds, MODIFY changes the type, CHANGE renames where the name differs and then changes
     * the type, RENAME renames and DROP drops; the rest go to convertToOtherColumnActionSqlList.
     */
    public List<String> convert(List<AlterColumnExpression> alterColumnExpressions) {
        List<String> result = new ArrayList<>();
        List<AlterColumnExpression> others = new ArrayList<>();
        for (AlterColumnExpression expression : alterColumnExpressions) {
            switch (expression.getOperation()) {
                case ADD:
                    convertToAddColumnSql(expression).ifPresent(result::add);
                    break;
                case CHANGE:
                    if (expression.getColOldName() != null && !expression.getColOldName().equalsIgnoreCase(expression.getColumnName())) {
                        convertToRenameColumnSql(expression).ifPresent(result::add);
                    }
                    convertToChangeColumnTypeSql(expression).ifPresent(result::add);
                    break;
                case MODIFY:
                    convertToChangeColumnTypeSql(expression).ifPresent(result::add);
                    break;
                case RENAME:
                    convertToRenameColumnSql(expression).ifPresent(result::add);
                    break;
                case DROP:
                    convertToDropColumnSql(expression).ifPresent(result::add);
                    break;
                default:
                    others.add(expression);
                    break;
            }
        }
        result.addAll(convertToOtherColumnActionSqlList(others));
        return result;
    }

    /**
     * The mapped type with its arguments, e.g. VARCHAR(32); an unmapped type is written as given.
     */
    protected String getDataTypeString(ColDataType colDataType) {
        ColDataType type = getColDataTypeConverter().convert(colDataType)
                .filter(x -> x.getDataType() != null)
                .orElse(colDataType);
        List<String> arguments = type.getArgumentsStringList();
        if (arguments == null || arguments.isEmpty()) {
            return type.getDataType();
        }
        return type.getDataType() + "(" + String.join(",", arguments) + ")";
    }
}
