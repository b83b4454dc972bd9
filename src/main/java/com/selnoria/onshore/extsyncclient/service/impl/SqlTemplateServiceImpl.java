/*
 * Turns canal row-change events into SQL templates for the configured target database. The
 * constructor picks one generator from the driver type, and OceanBase maps to the MySQL or Oracle
 * generator according to its tenant type. `listDMLSqlTemplates` builds insert, delete and update
 * templates row by row, and `listDDLSqlTemplates` passes schema statements to the generator. For
 * inserted rows that have key columns, `toInsertIgnore` rewrites the statement in a
 * dialect-specific way so that a row whose key already exists is skipped rather than inserted
 * again.
 */
package com.selnoria.onshore.extsyncclient.service.impl;

import com.github.wz2cool.canal.utils.generator.AbstractSqlTemplateGenerator;
import com.github.wz2cool.canal.utils.generator.MssqlSqlTemplateGenerator;
import com.github.wz2cool.canal.utils.generator.MysqlSqlTemplateGenerator;
import com.github.wz2cool.canal.utils.generator.OracleSqlTemplateGenerator;
import com.github.wz2cool.canal.utils.model.CanalColumnData;
import com.github.wz2cool.canal.utils.model.CanalRowChange;
import com.github.wz2cool.canal.utils.model.CanalRowData;
import com.github.wz2cool.canal.utils.model.SqlTemplate;
import com.selnoria.onshore.extsyncclient.model.enums.DatabaseDriverType;
import com.selnoria.onshore.extsyncclient.model.enums.OceanBaseTenantType;
import com.selnoria.onshore.extsyncclient.service.PropertyService;
import com.selnoria.onshore.extsyncclient.service.SqlTemplateService;
import com.selnoria.onshore.extsyncclient.sqlgenerator.dameng.DamengSqlTemplateGenerator;
import com.selnoria.onshore.extsyncclient.sqlgenerator.pg.PostgresqlSqlTemplatePlusGenerator;
import com.selnoria.onshore.extsyncclient.util.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * sql模板服务实现类
 */
@Service
public class SqlTemplateServiceImpl implements SqlTemplateService {
    private static final Logger LOGGER = LoggerFactory.getLogger(SqlTemplateServiceImpl.class);

    private final PropertyService propertyService;
    /**
     * Chosen once in the constructor and shared by all calls; it is null when the driver type
     * matches none of the checks below.
     */
    private final AbstractSqlTemplateGenerator sqlTemplateGenerator;

    public SqlTemplateServiceImpl(PropertyService propertyService) {
        this.propertyService = propertyService;
        // The checks run in order (MySQL, Oracle, MSSQL, Dameng, PostgreSQL). An `OCEANBASE`
        // driver whose tenant type is neither MYSQL nor ORACLE matches none of them.
        DatabaseDriverType databaseDriverType = propertyService.getDatabaseDriverType();
        if (this.isMysql(databaseDriverType)) {
            this.sqlTemplateGenerator = new MysqlSqlTemplateGenerator();
        } else if (this.isOracle(databaseDriverType)) {
            this.sqlTemplateGenerator = new OracleSqlTemplateGenerator();
        } else if (this.isMssql(databaseDriverType)) {
            this.sqlTemplateGenerator = new MssqlSqlTemplateGenerator();
        } else if (this.isDameng(databaseDriverType)) {
            this.sqlTemplateGenerator = new DamengSqlTemplateGenerator();
        } else if (this.isPostgreSQL(databaseDriverType)) {
            this.sqlTemplateGenerator = new PostgresqlSqlTemplatePlusGenerator();
        } else {
            this.sqlTemplateGenerator = null;
        }
    }

    private boolean isMysql(DatabaseDriverType databaseDriverType) {
        // True for MYSQL, or for OCEANBASE with a MySQL tenant; short-circuiting means the tenant
        // type is only read for OCEANBASE.
        return databaseDriverType == DatabaseDriverType.MYSQL ||
                (databaseDriverType == DatabaseDriverType.OCEANBASE &&
                        propertyService.getTenantType() == OceanBaseTenantType.MYSQL);
    }

    private boolean isOracle(DatabaseDriverType databaseDriverType) {
        return databaseDriverType == DatabaseDriverType.ORACLE ||
                (databaseDriverType == DatabaseDriverType.OCEANBASE &&
                        propertyService.getTenantType() == OceanBaseTenantType.ORACLE);
    }

    private boolean isMssql(DatabaseDriverType databaseDriverType) {
        return databaseDriverType == DatabaseDriverType.MSSQL;
    }

    private boolean isDameng(DatabaseDriverType databaseDriverType) {
        return databaseDriverType == DatabaseDriverType.DAMENG;
    }

    private boolean isPostgreSQL(DatabaseDriverType databaseDriverType) {
        return databaseDriverType == DatabaseDriverType.POSTGRESQL;
    }

    @Override
    public List<SqlTemplate> listDMLSqlTemplates(CanalRowChange canalRowChange) {
        // DDL events, and events with a null or empty row list, yield an empty list. The event
        // type is then matched case-insensitively.
        if (Boolean.TRUE.equals(canalRowChange.isDdl()) || CollectionUtils.isEmpty(canalRowChange.getRowDataList())) {
            return new ArrayList<>();
        }
        List<SqlTemplate> result = new ArrayList<>();
        if ("insert".equalsIgnoreCase(canalRowChange.getType())) {
            for (CanalRowData canalRowData : canalRowChange.getRowDataList()) {
                List<CanalColumnData> columnList = canalRowData.getColumnList();
                // Takes every column flagged as key, in column order, so a composite key is matched
                // on all its columns by `toInsertIgnore`.
                List<CanalColumnData> pkColumns = columnList.stream()
                        .filter(CanalColumnData::isKey)
                        .collect(Collectors.toList());
                Optional<SqlTemplate> insertTemplateOptional = this.sqlTemplateGenerator
                        .getInsertSqlTemplate(canalRowData, true);
                // Rows with no key column keep the generator's plain insert.
                if (!pkColumns.isEmpty()) {
                    insertTemplateOptional.ifPresent(x -> {
                        // Branches on the driver type again rather than on the chosen generator,
                        // so OceanBase rows are routed by tenant type inside `toInsertIgnore`.
                        String insertIgnore = this.toInsertIgnore(
                                propertyService.getDatabaseDriverType(),
                                canalRowData.getTable(), pkColumns,
                                x.getExpression());
                        // Changes the expression of the template the generator returned, then adds
                        // that same object to the result.
                        x.setExpression(insertIgnore);
                        result.add(x);
                    });
                } else {
                    insertTemplateOptional.ifPresent(result::add);
                }
            }
        } else if ("delete".equalsIgnoreCase(canalRowChange.getType())) {
            for (CanalRowData canalRowData : canalRowChange.getRowDataList()) {
                Optional<SqlTemplate> deleteTemplateOptional = this.sqlTemplateGenerator
                        .getDeleteSqlTemplate(canalRowData, true);
                deleteTemplateOptional.ifPresent(result::add);
            }
        } else if ("update".equalsIgnoreCase(canalRowChange.getType())) {
            for (CanalRowData canalRowData : canalRowChange.getRowDataList()) {
                Optional<SqlTemplate> updateTemplateOptional = this.sqlTemplateGenerator
                        .getUpdateSqlTemplate(canalRowData, true);
                updateTemplateOptional.ifPresent(result::add);
            }
        } else {
            // An unrecognized type adds nothing, so the method returns an empty list for that
            // event.
            LOGGER.warn("cannot resolve action type: {}", canalRowChange.getType());
        }
        return result;
    }

    @Override
    public List<SqlTemplate> listDDLSqlTemplates(CanalRowChange canalRowChange) {
        // A null `isDdl` passes the first test, so only an explicit false or blank SQL returns
        // early.
        if (Boolean.FALSE.equals(canalRowChange.isDdl()) || StringUtils.isBlank(canalRowChange.getSql())) {
            return new ArrayList<>();
        }
        try {
            return this.sqlTemplateGenerator.listDDLSqlTemplates(canalRowChange);
        } catch (Exception e) {
            String data = JSON.toJSONString(canalRowChange);
            LOGGER.error("listDDLSqlTemplates error: {}", data, e);
            return new ArrayList<>();
        }
    }

    /**
     * Rewrites a generated insert so that a row whose key is already present is skipped; the key
     * columns' names and values feed the Oracle and OceanBase forms.
     */
    private String toInsertIgnore(DatabaseDriverType databaseDriverType, String tableName, List<CanalColumnData> pkColumns, String insertSql) {
        String pkColumnNames = pkColumns.stream().map(x -> "\"" + x.getName().toUpperCase() + "\"").collect(Collectors.joining(","));
        if (databaseDriverType == DatabaseDriverType.MYSQL) {
            // Replaces only the first "insert", ignoring case, for example "INSERT INTO t ..."
            // becomes "insert ignore INTO t ...".
            return StringUtils.replaceIgnoreCase(insertSql, "insert", "insert ignore", 1);
        }
        if (databaseDriverType == DatabaseDriverType.ORACLE) {
            String replaceSql = String.format("insert /*+ IGNORE_ROW_ON_DUPKEY_INDEX(%s(%s)) */ ", tableName, pkColumnNames);
            return StringUtils.replaceIgnoreCase(insertSql, "insert", replaceSql, 1);
        }
        if (databaseDriverType == DatabaseDriverType.DAMENG) {
            // Same hint as the Oracle branch, but the table name is upper-cased as well.
            String replaceSql = String.format("INSERT /*+ IGNORE_ROW_ON_DUPKEY_INDEX(%s(%s)) */ ", tableName.toUpperCase(), pkColumnNames);
            return StringUtils.replaceIgnoreCase(insertSql, "insert", replaceSql, 1);
        }
        if (databaseDriverType == DatabaseDriverType.OCEANBASE) {
            if (propertyService.getTenantType() == OceanBaseTenantType.ORACLE) {
                // The split is case-sensitive on "values (". For example, "insert into t (a,b)
                // values (1,'x')" splits into "insert into t (a,b) " and "1,'x')".
                String[] insertSqlSplit = insertSql.split("values \\(");
                String insertInto = insertSqlSplit[0];
                String values = insertSqlSplit[1];
                // Drops the final character, the closing parenthesis, so "1,'x')" becomes "1,'x'"
                // and can be used as a SELECT list.
                String substringValues = values.substring(0, values.length() - 1);
                // escape single quotes so each key value stays a literal; every key column is matched
                String pkCondition = pkColumns.stream()
                        .map(x -> String.format("\"%s\" = '%s'", x.getName().toUpperCase(), StringUtils.replace(x.getValue(), "'", "''")))
                        .collect(Collectors.joining(" AND "));
                // With key id equal to 5 this gives "insert into t (a,b)  SELECT 1,'x' FROM DUAL
                // WHERE NOT EXISTS (SELECT 1 FROM t WHERE "ID" = '5')".
                return String.format("%s SELECT %s FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM %s WHERE %s)", insertInto, substringValues, tableName, pkCondition);
            }
            // An OceanBase tenant that is not ORACLE gets the same form as MySQL.
            return StringUtils.replaceIgnoreCase(insertSql, "insert", "insert ignore", 1);
        }
        if (databaseDriverType == DatabaseDriverType.POSTGRESQL) {
            // Appends the clause after the whole statement, for example "insert into t ... values
            // (...) ON CONFLICT DO NOTHING".
            return insertSql.concat(" ON CONFLICT DO NOTHING");
        }
        // MSSQL, and any other driver type, returns the insert unchanged.
        return insertSql;
    }
}
