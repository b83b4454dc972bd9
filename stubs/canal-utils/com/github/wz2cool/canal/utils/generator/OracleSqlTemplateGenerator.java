/*
 * Stand-in for the canal-utils library (com.github.wz2cool), which no registry serves: only the
 * members this client calls, written from its callers. Row templates with plain placeholders; DDL through OracleAlterSqlConverter.
 */
package com.github.wz2cool.canal.utils.generator;

import com.github.wz2cool.canal.utils.converter.BaseAlterSqlConverter;
import com.github.wz2cool.canal.utils.converter.IValuePlaceholderConverter;
import com.github.wz2cool.canal.utils.converter.oracle.OracleAlterSqlConverter;
import com.github.wz2cool.canal.utils.model.DatabaseDriverType;

public class OracleSqlTemplateGenerator extends AbstractSqlTemplateGenerator {
    private final OracleAlterSqlConverter alterSqlConverter = new OracleAlterSqlConverter();

    @Override
    public DatabaseDriverType getDatabaseDriverType() {
        return DatabaseDriverType.ORACLE;
    }

    @Override
    protected IValuePlaceholderConverter getValuePlaceholderConverter() {
        return column -> "?";
    }

    @Override
    protected BaseAlterSqlConverter getAlterSqlConverter() {
        return alterSqlConverter;
    }
}
