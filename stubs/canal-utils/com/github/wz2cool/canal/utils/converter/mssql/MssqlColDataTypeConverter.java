/*
 * Stand-in for the canal-utils library (com.github.wz2cool), which no registry serves: only the
 * members this client calls, written from its callers. Maps MySQL column types to SQL Server's.
 */
package com.github.wz2cool.canal.utils.converter.mssql;

import com.github.wz2cool.canal.utils.converter.BaseColDataTypeConverter;
import com.github.wz2cool.canal.utils.model.MysqlDataType;

public class MssqlColDataTypeConverter extends BaseColDataTypeConverter {
    /**
     * SQL Server type name of a MySQL type; a signed TINYINT needs SMALLINT, and text, blob and
     * json sizes become the MAX forms.
     */
    @Override
    public String getTypeName(MysqlDataType mysqlDataType) {
        switch (mysqlDataType) {
            case BIT:
                return "BIT";
            case TINYINT:
            case SMALLINT:
            case YEAR:
                return "SMALLINT";
            case MEDIUMINT:
            case INT:
            case INTEGER:
                return "INT";
            case BIGINT:
                return "BIGINT";
            case FLOAT:
                return "REAL";
            case DOUBLE:
                return "FLOAT";
            case DECIMAL:
                return "DECIMAL";
            case DATE:
                return "DATE";
            case DATETIME:
            case TIMESTAMP:
                return "DATETIME2";
            case TIME:
                return "TIME";
            case CHAR:
                return "NCHAR";
            case VARCHAR:
                return "NVARCHAR";
            case TINYBLOB:
            case BLOB:
            case MEDIUMBLOB:
            case LONGBLOB:
                return "VARBINARY(MAX)";
            default:
                return "NVARCHAR(MAX)";
        }
    }
}
