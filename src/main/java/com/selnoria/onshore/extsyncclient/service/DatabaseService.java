/*
 * Declares the two database operations the client uses: replaying a list of SQL templates while
 * tallying affected rows by statement kind, and counting the rows of one table.
 */
package com.selnoria.onshore.extsyncclient.service;

import com.github.wz2cool.canal.utils.model.SqlTemplate;
import com.selnoria.onshore.extsyncclient.model.EffectRows;

import java.util.List;

public interface DatabaseService {
    /**
     * 回放sql
     *
     * @param tableName    tableName
     * @param sqlTemplates sql模板
     * @return effect row number
     */
    EffectRows replaySql(String tableName, final List<SqlTemplate> sqlTemplates);

    /**
     * 获取表行数
     *
     * @param tableName tableName
     * @return 表行数
     */
    Long getTableCount(String tableName);
}
