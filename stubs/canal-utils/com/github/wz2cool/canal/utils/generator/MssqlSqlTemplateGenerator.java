/*
 * Stand-in for the canal-utils library (com.github.wz2cool), which no registry serves: only the
 * members this client calls, written from its callers. Row templates with plain placeholders; DDL through MssqlAlterSqlConverter.
 */
package com.github.wz2cool.canal.utils.generator;

import com.github.wz2cool.canal.utils.converter.BaseAlterSqlConverter;
import com.github.wz2cool.canal.utils.converter.IValuePlaceholderConverter;
import com.github.wz2cool.canal.utils.converter.mssql.MssqlAlterSqlConverter;
import com.github.wz2cool.canal.utils.model.DatabaseDriverType;

public class MssqlSqlTemplateGenerator extends AbstractSqlTemplateGenerator {
    private final MssqlAlterSqlConverter alterSqlConverter = new MssqlAlterSqlConverter();

    @Override
    public DatabaseDriverType getDatabaseDriverType() {
        return DatabaseDriverType.MSSQL;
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
