package com.selnoria.onshore.extsyncclient.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PostgreSQL语句工具类
 */
public final class PostgresqlUtils {

    /**
     * ALTER TABLE t ALTER COLUMN c TYPE type, without a USING clause.
     */
    private static final Pattern ALTER_COLUMN_TYPE_PATTERN = Pattern.compile(
            "^\\s*ALTER\\s+TABLE\\s+\\S+\\s+ALTER\\s+COLUMN\\s+(\\S+)\\s+TYPE\\s+((?:(?!\\bUSING\\b).)+?)\\s*;?\\s*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private PostgresqlUtils() {

    }

    /**
     * PostgreSQL changes a column's type only where the old type casts to the new one by
     * assignment (varchar to integer does not), so a type change gets an explicit USING cast.
     *
     * @param alterTableSql alter table sql
     * @return sql that PostgreSQL runs
     */
    public static String modifyAlterTableSql(String alterTableSql) {
        Matcher matcher = ALTER_COLUMN_TYPE_PATTERN.matcher(alterTableSql);
        if (!matcher.matches()) {
            return alterTableSql;
        }
        return String.format("%s USING %s::%s", alterTableSql.trim().replaceAll(";$", ""), matcher.group(1), matcher.group(2));
    }
}
