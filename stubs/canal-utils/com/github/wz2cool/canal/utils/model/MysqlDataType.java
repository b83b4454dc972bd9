/*
 * Stand-in for the canal-utils library (com.github.wz2cool), which no registry serves: only the
 * members this client calls, written from its callers. MySQL column type names.
 */
package com.github.wz2cool.canal.utils.model;

import java.util.Arrays;
import java.util.Optional;

public enum MysqlDataType {
    BIT, TINYINT, SMALLINT, MEDIUMINT, INT, INTEGER, BIGINT,
    FLOAT, DOUBLE, DECIMAL,
    DATE, DATETIME, TIMESTAMP, TIME, YEAR,
    CHAR, VARCHAR,
    TINYBLOB, BLOB, MEDIUMBLOB, LONGBLOB,
    TINYTEXT, TEXT, MEDIUMTEXT, LONGTEXT,
    JSON;

    public static Optional<MysqlDataType> getDataType(String name) {
        return Arrays.stream(values()).filter(x -> x.name().equalsIgnoreCase(name)).findFirst();
    }
}
