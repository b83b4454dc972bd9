/*
 * Stand-in for the canal-utils library (com.github.wz2cool), which no registry serves: only the
 * members this client calls, written from its callers. Maps a MySQL column type to the target's.
 */
package com.github.wz2cool.canal.utils.converter;

import java.util.Optional;

import net.sf.jsqlparser.statement.create.table.ColDataType;

public interface IColDataTypeConverter {
    Optional<ColDataType> convert(ColDataType mysqlColDataType);
}
