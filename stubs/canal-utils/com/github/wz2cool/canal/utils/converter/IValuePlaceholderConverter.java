/*
 * Stand-in for the canal-utils library (com.github.wz2cool), which no registry serves: only the
 * members this client calls, written from its callers. Writes the placeholder of one column's value.
 */
package com.github.wz2cool.canal.utils.converter;

import com.github.wz2cool.canal.utils.model.CanalColumnData;

public interface IValuePlaceholderConverter {
    String getValuePlaceholder(CanalColumnData canalColumnData);
}
