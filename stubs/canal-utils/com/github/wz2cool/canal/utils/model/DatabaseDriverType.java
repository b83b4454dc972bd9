/*
 * Stand-in for the canal-utils library (com.github.wz2cool), which no registry serves: only the
 * members this client calls, written from its callers. The target databases of its generators.
 */
package com.github.wz2cool.canal.utils.model;

public enum DatabaseDriverType {
    MYSQL, ORACLE, MSSQL, POSTGRESQL
}
