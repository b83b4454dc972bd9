/*
 * Stand-in for the canal-utils library (com.github.wz2cool), which no registry serves: only the
 * members this client calls, written from its callers. Maps MySQL column types to PostgreSQL's.
 */
package com.github.wz2cool.canal.utils.converter.postgresql;

import com.github.wz2cool.canal.utils.converter.BaseColDataTypeConverter;
import com.github.wz2cool.canal.utils.model.MysqlDataType;

public class PostgresqlColDataTypeConverter extends BaseColDataTypeConverter {
    /**
     * PostgreSQL type name, without arguments, of a MySQL type.
     */
    @Override
    public String getTypeName(MysqlDataType mysqlDataType) {
        switch (mysqlDataType) {
            case BIT:
                return "bit";
            case TINYINT:
            case SMALLINT:
            case YEAR:
                return "smallint";
            case MEDIUMINT:
            case INT:
            case INTEGER:
                return "integer";
            case BIGINT:
                return "bigint";
            case FLOAT:
                return "real";
            case DOUBLE:
                return "double precision";
            case DECIMAL:
                return "numeric";
            case DATE:
                return "date";
            case DATETIME:
            case TIMESTAMP:
                return "timestamp";
            case TIME:
                return "time";
            case CHAR:
                return "char";
            case VARCHAR:
                return "varchar";
            case TINYBLOB:
            case BLOB:
            case MEDIUMBLOB:
            case LONGBLOB:
                return "bytea";
            case JSON:
                return "json";
            default:
                return "text";
        }
    }
}
