/*
 * Maps a set of database types to JDBC driver class names, with UNKNOWN as the fallback, and looks
 * a type up from a class name.
 */
package com.selnoria.onshore.extsyncclient.model.enums;

public enum DatabaseDriverType {
    MYSQL("com.mysql.jdbc.Driver"),
    ORACLE("oracle.jdbc.OracleDriver"),
    MSSQL("com.microsoft.sqlserver.jdbc.SQLServerDriver"),
    OCEANBASE("com.oceanbase.jdbc.Driver"),
    DAMENG("dm.jdbc.driver.DmDriver"),
    POSTGRESQL("org.postgresql.Driver"),
    UNKNOWN("");

    private final String driverClassName;

    DatabaseDriverType(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    public String getDriverClassName() {
        return driverClassName;
    }

    /**
     * Scans the constants in declaration order and returns the first one whose name matches
     * ignoring case; for example, "COM.MYSQL.JDBC.DRIVER" gives MYSQL. A null argument makes
     * equalsIgnoreCase return false for every entry, so it returns UNKNOWN.
     */
    public static DatabaseDriverType fromDriverClassName(String className) {
        for (DatabaseDriverType type : values()) {
            if (type.driverClassName.equalsIgnoreCase(className)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
