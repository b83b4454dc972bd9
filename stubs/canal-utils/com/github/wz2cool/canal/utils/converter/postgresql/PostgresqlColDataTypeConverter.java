/*
 * Stand-in for the canal-utils library (com.github.wz2cool), which no registry serves: only the
 * members this client calls, written from its callers. Maps MySQL column types to PostgreSQL's.
 */
package com.github.wz2cool.canal.utils.converter.postgresql;

import com.github.wz2cool.canal.utils.converter.IColDataTypeConverter;
import com.github.wz2cool.canal.utils.model.MysqlDataType;

import java.util.ArrayList;
import java.util.Optional;

import net.sf.jsqlparser.statement.create.table.ColDataType;

public class PostgresqlColDataTypeConverter implements IColDataTypeConverter {
    @Override
    public Optional<ColDataType> convert(ColDataType mysqlColDataType) {
        if (mysqlColDataType == null) {
            return Optional.empty();
        }
        return MysqlDataType.getDataType(mysqlColDataType.getDataType()).map(mysqlDataType -> {
            ColDataType result = new ColDataType();
            result.setDataType(getTypeName(mysqlDataType));
            boolean keepArguments = mysqlDataType == MysqlDataType.DECIMAL
                    || mysqlDataType == MysqlDataType.CHAR || mysqlDataType == MysqlDataType.VARCHAR;
            result.setArgumentsStringList(keepArguments && mysqlColDataType.getArgumentsStringList() != null
                    ? mysqlColDataType.getArgumentsStringList() : new ArrayList<>());
            return result;
        });
    }

    /**
     * PostgreSQL type name, without arguments, of a MySQL type.
     */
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
