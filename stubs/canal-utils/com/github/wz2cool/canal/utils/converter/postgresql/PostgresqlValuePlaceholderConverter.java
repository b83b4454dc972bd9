/*
 * Stand-in for the canal-utils library (com.github.wz2cool), which no registry serves: only the
 * members this client calls, written from its callers. Row values arrive as strings, which PostgreSQL does not assign to typed columns, so each
 * placeholder casts to the PostgreSQL type of the column's MySQL type, e.g. ?::integer.
 */
package com.github.wz2cool.canal.utils.converter.postgresql;

import com.github.wz2cool.canal.utils.converter.IValuePlaceholderConverter;
import com.github.wz2cool.canal.utils.model.CanalColumnData;
import com.github.wz2cool.canal.utils.model.MysqlDataType;

public class PostgresqlValuePlaceholderConverter implements IValuePlaceholderConverter {
    private final PostgresqlColDataTypeConverter colDataTypeConverter = new PostgresqlColDataTypeConverter();

    @Override
    public String getValuePlaceholder(CanalColumnData canalColumnData) {
        String mysqlType = canalColumnData.getMysqlType();
        if (mysqlType == null) {
            return "?";
        }
        // "int(11) unsigned" names the type int
        String typeName = mysqlType.trim().split("[\\s(]")[0];
        return MysqlDataType.getDataType(typeName)
                .map(x -> "?::" + colDataTypeConverter.getTypeName(x))
                .orElse("?");
    }
}
