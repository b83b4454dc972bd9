/*
 * Declares the translation of one canal row change into SQL templates, with one list for
 * incremental data changes and one for DDL. DatabaseService.replaySql accepts such lists.
 */
package com.selnoria.onshore.extsyncclient.service;

import com.github.wz2cool.canal.utils.model.CanalRowChange;
import com.github.wz2cool.canal.utils.model.SqlTemplate;

import java.util.List;

public interface SqlTemplateService {
    /**
     * 用于增量同步的sql模板
     *
     * @param canalRowChange canalRowChange
     * @return sql template list
     */
    List<SqlTemplate> listDMLSqlTemplates(final CanalRowChange canalRowChange);

    /**
     * 用于DDL的sql模板列表
     *
     * @param canalRowChange canalRowChange
     * @return sql template
     */
    List<SqlTemplate> listDDLSqlTemplates(final CanalRowChange canalRowChange);
}
