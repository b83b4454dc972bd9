/*
 * Dameng implementation of the base SQL template generator. It supplies the Dameng alter converter
 * and the value placeholder converter, and the base class builds its statements through them. Both
 * converters are created once per generator and reused.
 */
package com.selnoria.onshore.extsyncclient.sqlgenerator.dameng;

import com.github.wz2cool.canal.utils.converter.BaseAlterSqlConverter;
import com.github.wz2cool.canal.utils.converter.IValuePlaceholderConverter;
import com.github.wz2cool.canal.utils.generator.AbstractSqlTemplateGenerator;
import com.github.wz2cool.canal.utils.model.DatabaseDriverType;

public class DamengSqlTemplateGenerator extends AbstractSqlTemplateGenerator {

    private final DamengAlterSqlConverter damengAlterSqlConverter = new DamengAlterSqlConverter();
    private final DamengValuePlaceholderConverter damengValuePlaceholderConverter = new DamengValuePlaceholderConverter();

    @Override
    public DatabaseDriverType getDatabaseDriverType() {
        // No DatabaseDriverType constant is returned for Dameng; callers of this method get null.
        return null;
    }

    @Override
    protected IValuePlaceholderConverter getValuePlaceholderConverter() {
        return damengValuePlaceholderConverter;
    }

    @Override
    protected BaseAlterSqlConverter getAlterSqlConverter() {
        return damengAlterSqlConverter;
    }
}
