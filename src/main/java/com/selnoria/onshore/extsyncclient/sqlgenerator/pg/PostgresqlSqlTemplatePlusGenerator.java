/*
 * Builds PostgreSQL SQL templates from canal row changes. It extends the library's abstract
 * template generator by handing it PostgreSQL value-placeholder and ALTER converters, and by
 * reporting the POSTGRESQL driver type. DDL templates are first built by the base class, then each
 * expression is rewritten in place through PostgresqlUtils.modifyAlterTableSql before the same
 * list is returned.
 */
package com.selnoria.onshore.extsyncclient.sqlgenerator.pg;

import com.github.wz2cool.canal.utils.converter.BaseAlterSqlConverter;
import com.github.wz2cool.canal.utils.converter.IValuePlaceholderConverter;
import com.github.wz2cool.canal.utils.converter.postgresql.PostgresqlAlterSqlConverter;
import com.github.wz2cool.canal.utils.converter.postgresql.PostgresqlValuePlaceholderConverter;
import com.github.wz2cool.canal.utils.generator.AbstractSqlTemplateGenerator;
import com.github.wz2cool.canal.utils.model.CanalRowChange;
import com.github.wz2cool.canal.utils.model.DatabaseDriverType;
import com.github.wz2cool.canal.utils.model.SqlTemplate;
import com.selnoria.onshore.extsyncclient.util.PostgresqlUtils;

import java.util.List;

import net.sf.jsqlparser.JSQLParserException;

public class PostgresqlSqlTemplatePlusGenerator extends AbstractSqlTemplateGenerator {

    /**
     * Both converters are created once per generator instance, and the getters return these same
     * objects on every call.
     */
    private final PostgresqlAlterSqlConverter postgresqlAlterSqlConverter = new PostgresqlAlterSqlConverter();
    private final PostgresqlValuePlaceholderConverter postgresqlValuePlaceholderConverter = new PostgresqlValuePlaceholderConverter();


    @Override
    protected IValuePlaceholderConverter getValuePlaceholderConverter() {
        return postgresqlValuePlaceholderConverter;
    }

    @Override
    protected BaseAlterSqlConverter getAlterSqlConverter() {
        return postgresqlAlterSqlConverter;
    }

    @Override
    public DatabaseDriverType getDatabaseDriverType() {
        return DatabaseDriverType.POSTGRESQL;
    }

    @Override
    public List<SqlTemplate> listDDLSqlTemplates(CanalRowChange canalRowChange) throws JSQLParserException {
        // The base class builds the templates, and any JSQLParserException it raises passes
        // straight to the caller.
        List<SqlTemplate> sqlTemplates = super.listDDLSqlTemplates(canalRowChange);

        // If the list is empty, the loop does nothing and the empty list is returned unchanged.
        for (SqlTemplate sqlTemplate : sqlTemplates) {
            String originSql = sqlTemplate.getExpression();
            // This changes the template objects from the superclass in place rather than copying
            // them, so the returned list holds the rewritten expressions.
            sqlTemplate.setExpression(PostgresqlUtils.modifyAlterTableSql(originSql));
        }

        return sqlTemplates;
    }

}
