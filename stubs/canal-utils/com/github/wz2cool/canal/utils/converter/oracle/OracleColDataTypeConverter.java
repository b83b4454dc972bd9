/*
 * Stand-in for the canal-utils library (com.github.wz2cool), which no registry serves: only the
 * members this client calls, written from its callers. Maps MySQL column types to Oracle's.
 */
package com.github.wz2cool.canal.utils.converter.oracle;

import com.github.wz2cool.canal.utils.converter.BaseColDataTypeConverter;
import com.github.wz2cool.canal.utils.model.MysqlDataType;

public class OracleColDataTypeConverter extends BaseColDataTypeConverter {
    /**
     * Oracle type name of a MySQL type; integers become a NUMBER wide enough for their range.
     */
    @Override
    public String getTypeName(MysqlDataType mysqlDataType) {
        switch (mysqlDataType) {
            case BIT:
                return "NUMBER(1)";
            case TINYINT:
                return "NUMBER(3)";
            case SMALLINT:
                return "NUMBER(5)";
            case YEAR:
                return "NUMBER(4)";
            case MEDIUMINT:
                return "NUMBER(7)";
            case INT:
            case INTEGER:
                return "NUMBER(10)";
            case BIGINT:
                return "NUMBER(19)";
            case FLOAT:
                return "BINARY_FLOAT";
            case DOUBLE:
                return "BINARY_DOUBLE";
            case DECIMAL:
                return "NUMBER";
            case DATE:
            case TIME:
                return "DATE";
            case DATETIME:
            case TIMESTAMP:
                return "TIMESTAMP";
            case CHAR:
                return "CHAR";
            case VARCHAR:
                return "VARCHAR2";
            case TINYBLOB:
            case BLOB:
            case MEDIUMBLOB:
            case LONGBLOB:
                return "BLOB";
            default:
                return "CLOB";
        }
    }
}
