/*
 * Stand-in for the canal-utils library (com.github.wz2cool), which no registry serves: only the
 * members this client calls, written from its callers. Maps a MySQL column type to the target's
 * type name; decimal and character types keep their arguments.
 */
package com.github.wz2cool.canal.utils.converter;

import com.github.wz2cool.canal.utils.model.MysqlDataType;

import java.util.ArrayList;
import java.util.Optional;

import net.sf.jsqlparser.statement.create.table.ColDataType;

public abstract class BaseColDataTypeConverter implements IColDataTypeConverter {
    /**
     * The target's type name of a MySQL type, e.g. varchar; it may hold fixed arguments, e.g. NUMBER(10).
     */
    public abstract String getTypeName(MysqlDataType mysqlDataType);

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
}
