/*
 * Stand-in for the canal-utils library (com.github.wz2cool), which no registry serves: only the
 * members this client calls, written from its callers. The source is MySQL, so its DDL runs as given.
 */
package com.github.wz2cool.canal.utils.generator;

import com.github.wz2cool.canal.utils.converter.BaseAlterSqlConverter;
import com.github.wz2cool.canal.utils.converter.IValuePlaceholderConverter;
import com.github.wz2cool.canal.utils.model.CanalRowChange;
import com.github.wz2cool.canal.utils.model.DatabaseDriverType;
import com.github.wz2cool.canal.utils.model.SqlTemplate;

import java.util.Collections;
import java.util.List;

public class MysqlSqlTemplateGenerator extends AbstractSqlTemplateGenerator {
    @Override
    public DatabaseDriverType getDatabaseDriverType() {
        return DatabaseDriverType.MYSQL;
    }

    @Override
    protected IValuePlaceholderConverter getValuePlaceholderConverter() {
        return column -> "?";
    }

    @Override
    protected BaseAlterSqlConverter getAlterSqlConverter() {
        return null;
    }

    @Override
    public List<SqlTemplate> listDDLSqlTemplates(CanalRowChange canalRowChange) {
        return Collections.singletonList(new SqlTemplate(canalRowChange.getSql(), new Object[0]));
    }
}
