/*
 * Checks the exact SQL text, spacing included, that SqlTemplateServiceImpl builds for each
 * database type, with PropertyService mocked to give only the driver type and OceanBase tenant
 * type. Each case parses a canal FlatMessage from JSON, turns it into a row change with
 * SqlUtils.getRowChange, and reads the expressions from listDMLSqlTemplates or
 * listDDLSqlTemplates. Row values stay placeholders except in the OceanBase Oracle-tenant insert,
 * whose NOT EXISTS guard writes the key values as literals.
 */
package com.selnoria.onshore.extsyncclient.service.impl;

import com.github.wz2cool.canal.utils.SqlUtils;
import com.github.wz2cool.canal.utils.model.CanalRowChange;
import com.github.wz2cool.canal.utils.model.FlatMessage;
import com.github.wz2cool.canal.utils.model.SqlTemplate;
import com.selnoria.onshore.extsyncclient.model.enums.DatabaseDriverType;
import com.selnoria.onshore.extsyncclient.model.enums.OceanBaseTenantType;
import com.selnoria.onshore.extsyncclient.service.PropertyService;
import com.selnoria.onshore.extsyncclient.util.JSON;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The SQL text each dialect gets for rows and for DDL.
 */
class SqlTemplateServiceImplTest {
    /**
     * One row with id 5 and a name holding a quote; mysqlType supplies the types for the
     * PostgreSQL casts, where varchar(32) becomes varchar.
     */
    private static final String INSERT = "{\"table\":\"user_info\",\"pkNames\":[\"id\"],\"isDdl\":false,\"type\":\"INSERT\","
            + "\"mysqlType\":{\"id\":\"bigint(20)\",\"name\":\"varchar(32)\"},\"data\":[{\"id\":\"5\",\"name\":\"o'neil\"}]}";

    /**
     * The tenant type only changes the output for OCEANBASE; other cases pass null.
     */
    private static SqlTemplateServiceImpl service(DatabaseDriverType type, OceanBaseTenantType tenantType) {
        PropertyService propertyService = Mockito.mock(PropertyService.class);
        Mockito.when(propertyService.getDatabaseDriverType()).thenReturn(type);
        Mockito.when(propertyService.getTenantType()).thenReturn(tenantType);
        return new SqlTemplateServiceImpl(propertyService);
    }

    private static CanalRowChange rowChange(String json) {
        return SqlUtils.getRowChange(JSON.parseObject(json, FlatMessage.class));
    }

    private static String insertSql(DatabaseDriverType type, OceanBaseTenantType tenantType) {
        return service(type, tenantType).listDMLSqlTemplates(rowChange(INSERT)).get(0).getExpression();
    }

    @Test
    void insertIgnorePerDialect() {
        // MySQL skips a row whose key exists through insert ignore; the quote in o'neil never
        // reaches the text because values stay placeholders.
        assertEquals("insert ignore into user_info (id, name) values (?, ?)", insertSql(DatabaseDriverType.MYSQL, null));
        // Oracle keeps the table name as given in the IGNORE_ROW_ON_DUPKEY_INDEX hint and
        // upper-cases and quotes the key column; Dameng also upper-cases the table and writes
        // INSERT.
        assertEquals("insert /*+ IGNORE_ROW_ON_DUPKEY_INDEX(user_info(\"ID\")) */  into user_info (id, name) values (?, ?)",
                insertSql(DatabaseDriverType.ORACLE, null));
        assertEquals("INSERT /*+ IGNORE_ROW_ON_DUPKEY_INDEX(USER_INFO(\"ID\")) */  into user_info (id, name) values (?, ?)",
                insertSql(DatabaseDriverType.DAMENG, null));
        // The Oracle tenant guards the insert with NOT EXISTS on the key, writing id 5 as the
        // quoted literal '5'.
        assertEquals("insert into user_info (id, name)  SELECT ?, ? FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM user_info WHERE \"ID\" = '5')",
                insertSql(DatabaseDriverType.OCEANBASE, OceanBaseTenantType.ORACLE));
        assertEquals("insert ignore into user_info (id, name) values (?, ?)", insertSql(DatabaseDriverType.OCEANBASE, OceanBaseTenantType.MYSQL));
        // PostgreSQL casts each placeholder to its column's type, bigint(20) to bigint and
        // varchar(32) to varchar, and skips conflicts with ON CONFLICT DO NOTHING.
        assertEquals("insert into user_info (id, name) values (?::bigint, ?::varchar) ON CONFLICT DO NOTHING",
                insertSql(DatabaseDriverType.POSTGRESQL, null));
        // MSSQL gets a plain insert with no duplicate guard in its text.
        assertEquals("insert into user_info (id, name) values (?, ?)", insertSql(DatabaseDriverType.MSSQL, null));
    }

    @Test
    void insertIgnoreMatchesEveryColumnOfACompositeKey() {
        String insert = "{\"table\":\"t\",\"pkNames\":[\"a\",\"b\"],\"isDdl\":false,\"type\":\"INSERT\",\"data\":[{\"a\":\"5\",\"b\":\"6\"}]}";
        // Each key column joins the NOT EXISTS with AND, and the hint lists both columns separated
        // by a comma.
        assertEquals("insert into t (a, b)  SELECT ?, ? FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM t WHERE \"A\" = '5' AND \"B\" = '6')",
                service(DatabaseDriverType.OCEANBASE, OceanBaseTenantType.ORACLE).listDMLSqlTemplates(rowChange(insert)).get(0).getExpression());
        assertEquals("insert /*+ IGNORE_ROW_ON_DUPKEY_INDEX(t(\"A\",\"B\")) */  into t (a, b) values (?, ?)",
                service(DatabaseDriverType.ORACLE, null).listDMLSqlTemplates(rowChange(insert)).get(0).getExpression());
    }

    @Test
    void updateAndDeleteMatchTheKeyBeforeTheChange() {
        String update = "{\"table\":\"t\",\"pkNames\":[\"id\"],\"isDdl\":false,\"type\":\"UPDATE\","
                + "\"data\":[{\"id\":\"6\",\"name\":\"b\"}],\"old\":[{\"id\":\"5\"}]}";
        // The update sets every new value, including the changed key 6, and matches the old key 5,
        // so params are 6, b, 5.
        SqlTemplate template = service(DatabaseDriverType.MYSQL, null).listDMLSqlTemplates(rowChange(update)).get(0);
        assertEquals("update t set id = ?, name = ? where id = ?", template.getExpression());
        assertArrayEquals(new Object[]{"6", "b", "5"}, template.getParams());
        String delete = update.replace("UPDATE", "DELETE");
        // The same message typed DELETE matches on the key column only.
        assertEquals("delete from t where id = ?", service(DatabaseDriverType.MYSQL, null).listDMLSqlTemplates(rowChange(delete)).get(0).getExpression());
    }

    private static List<String> ddl(DatabaseDriverType type, String sql) {
        // The sql text goes into the JSON string as is, so it must contain no double quote or
        // backslash.
        String json = "{\"table\":\"user_info\",\"isDdl\":true,\"type\":\"ALTER\",\"sql\":\"" + sql + "\"}";
        return service(type, null).listDDLSqlTemplates(rowChange(json)).stream().map(SqlTemplate::getExpression).collect(Collectors.toList());
    }

    @Test
    void alterTableForPostgresqlCastsOnTypeChange() {
        // Backticks are dropped and int(11) becomes integer.
        assertEquals(List.of("ALTER TABLE user_info ADD COLUMN age integer"), ddl(DatabaseDriverType.POSTGRESQL, "ALTER TABLE `user_info` ADD COLUMN `age` int(11)"));
        // The type change carries an explicit USING cast of the same column to the new type.
        assertEquals(List.of("ALTER TABLE user_info ALTER COLUMN name TYPE integer USING name::integer"),
                ddl(DatabaseDriverType.POSTGRESQL, "alter table user_info modify column name int"));
        // CHANGE COLUMN splits into a rename, then a type change that names the new column.
        assertEquals(List.of("ALTER TABLE user_info RENAME COLUMN name TO full_name",
                        "ALTER TABLE user_info ALTER COLUMN full_name TYPE varchar(64) USING full_name::varchar(64)"),
                ddl(DatabaseDriverType.POSTGRESQL, "ALTER TABLE user_info CHANGE COLUMN name full_name varchar(64)"));
        assertEquals(List.of("ALTER TABLE user_info DROP COLUMN age"), ddl(DatabaseDriverType.POSTGRESQL, "ALTER TABLE user_info DROP COLUMN age"));
        // ADD INDEX yields no statement at all.
        assertEquals(List.of(), ddl(DatabaseDriverType.POSTGRESQL, "ALTER TABLE user_info ADD INDEX idx_name (name)"));
    }

    @Test
    void alterTableForDameng() {
        // Dameng upper-cases and quotes names, drops COLUMN after ADD and maps double(10,2) to
        // DECIMAL(10,2).
        assertEquals(List.of("ALTER TABLE \"USER_INFO\" ADD \"PRICE\" DECIMAL(10,2)"), ddl(DatabaseDriverType.DAMENG, "ALTER TABLE user_info ADD COLUMN price double(10,2)"));
        // char(8) becomes VARCHAR(8); the two spaces after MODIFY are part of the expected text.
        assertEquals(List.of("ALTER TABLE \"USER_INFO\" MODIFY  \"CODE\" VARCHAR(8)"), ddl(DatabaseDriverType.DAMENG, "ALTER TABLE user_info MODIFY code char(8)"));
        assertEquals(List.of("ALTER TABLE \"USER_INFO\" RENAME COLUMN \"A\" TO \"B\""), ddl(DatabaseDriverType.DAMENG, "ALTER TABLE user_info RENAME COLUMN a TO b"));
        assertEquals(List.of("ALTER TABLE \"USER_INFO\" DROP COLUMN \"AGE\""), ddl(DatabaseDriverType.DAMENG, "ALTER TABLE user_info DROP COLUMN age"));
    }

    @Test
    void alterTableForOracle() {
        // Oracle maps int(11) to NUMBER(10) and decimal(10,2) to NUMBER(10,2).
        assertEquals(List.of("ALTER TABLE user_info ADD age NUMBER(10)"), ddl(DatabaseDriverType.ORACLE, "ALTER TABLE `user_info` ADD COLUMN `age` int(11)"));
        assertEquals(List.of("ALTER TABLE user_info MODIFY price NUMBER(10,2)"), ddl(DatabaseDriverType.ORACLE, "ALTER TABLE user_info MODIFY price decimal(10,2)"));
        // CHANGE COLUMN becomes RENAME COLUMN, then MODIFY with VARCHAR2(64).
        assertEquals(List.of("ALTER TABLE user_info RENAME COLUMN name TO full_name", "ALTER TABLE user_info MODIFY full_name VARCHAR2(64)"),
                ddl(DatabaseDriverType.ORACLE, "ALTER TABLE user_info CHANGE COLUMN name full_name varchar(64)"));
        assertEquals(List.of("ALTER TABLE user_info DROP COLUMN age"), ddl(DatabaseDriverType.ORACLE, "ALTER TABLE user_info DROP COLUMN age"));
    }

    @Test
    void alterTableForMssql() {
        // MSSQL maps int(11) to INT and drops COLUMN after ADD.
        assertEquals(List.of("ALTER TABLE user_info ADD age INT"), ddl(DatabaseDriverType.MSSQL, "ALTER TABLE `user_info` ADD COLUMN `age` int(11)"));
        // longtext becomes NVARCHAR(MAX).
        assertEquals(List.of("ALTER TABLE user_info ALTER COLUMN note NVARCHAR(MAX)"), ddl(DatabaseDriverType.MSSQL, "ALTER TABLE user_info MODIFY note longtext"));
        // A column rename goes through sp_rename, quoting table.column, before the type change.
        assertEquals(List.of("EXEC sp_rename 'user_info.name', 'full_name', 'COLUMN'", "ALTER TABLE user_info ALTER COLUMN full_name NVARCHAR(64)"),
                ddl(DatabaseDriverType.MSSQL, "ALTER TABLE user_info CHANGE COLUMN name full_name varchar(64)"));
        assertEquals(List.of("ALTER TABLE user_info DROP COLUMN age"), ddl(DatabaseDriverType.MSSQL, "ALTER TABLE user_info DROP COLUMN age"));
    }

    @Test
    void ddlForMysqlRunsAsGivenAndUnparsableDdlGivesNone() {
        // MySQL DDL is passed through unchanged, backticks included.
        assertEquals(List.of("ALTER TABLE `t` ADD COLUMN `a` int"), ddl(DatabaseDriverType.MYSQL, "ALTER TABLE `t` ADD COLUMN `a` int"));
        // DDL that cannot be parsed yields an empty list rather than an exception.
        assertEquals(List.of(), ddl(DatabaseDriverType.POSTGRESQL, "ALTER TABLE ((("));
    }
}
