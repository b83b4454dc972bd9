/*
 * Dameng converts the string values of a row to the column types itself, so every value is a
 * plain placeholder.
 */
package com.selnoria.onshore.extsyncclient.sqlgenerator.dameng;

import com.github.wz2cool.canal.utils.converter.IValuePlaceholderConverter;
import com.github.wz2cool.canal.utils.model.CanalColumnData;

public class DamengValuePlaceholderConverter implements IValuePlaceholderConverter {
    @Override
    public String getValuePlaceholder(CanalColumnData canalColumnData) {
        return "?";
    }
}
