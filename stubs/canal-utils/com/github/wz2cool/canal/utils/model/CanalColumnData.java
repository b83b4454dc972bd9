/*
 * Stand-in for the canal-utils library (com.github.wz2cool), which no registry serves: only the
 * members this client calls, written from its callers. One column of a row: the new value, and for an update the old one where it changed.
 */
package com.github.wz2cool.canal.utils.model;

public class CanalColumnData {
    private final String name;
    private final String value;
    private final boolean updated;
    private final String oldValue;
    private final boolean key;
    private final String mysqlType;

    public CanalColumnData(String name, String value, boolean updated, String oldValue, boolean key, String mysqlType) {
        this.name = name;
        this.value = value;
        this.updated = updated;
        this.oldValue = oldValue;
        this.key = key;
        this.mysqlType = mysqlType;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * The value the row had before an update: the old value where the column changed.
     */
    public String getBeforeValue() {
        return updated ? oldValue : value;
    }

    public boolean isKey() {
        return key;
    }

    public String getMysqlType() {
        return mysqlType;
    }
}
